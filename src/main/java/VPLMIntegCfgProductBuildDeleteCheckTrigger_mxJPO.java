/**
 * Declares no fields or methods besides a no-argument constructor, so instances carry no state or
 * trigger logic.
 */
public class VPLMIntegCfgProductBuildDeleteCheckTrigger_mxJPO
{
  /**
   * Default constructor.
   */
  public VPLMIntegCfgProductBuildDeleteCheckTrigger_mxJPO()
  {
    super();
  }
}
