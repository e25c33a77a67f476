import matrix.db.Context;
import matrix.util.MatrixException;

/**
 * Revise check for logical features; a no-op placeholder.
 */
public class VPLMIntegCfgLogicalFeatureReviseCheckTrigger_mxJPO
{

  /**
   * Default constructor.
   */
  public VPLMIntegCfgLogicalFeatureReviseCheckTrigger_mxJPO()
  {
    super();
  }

  /**
   * Main method for Trigger.
   * 
   * Performs no check. 
   * 
   * @param context
   *            the eMatrix Context object
   * @param args
   *            holds the arguments
   * @return int - always 0
   * @throws MatrixException
   *             if problem occurred
   */
  public int mxMain(Context context, String[] args) throws MatrixException
  {
    // Always allows revision.
    return 0;
  }
}
