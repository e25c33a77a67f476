import matrix.db.Context;
import matrix.util.MatrixException;

/**
 * Change type check for logical features; a no-op placeholder that keeps the trigger callable.
 */
public class VPLMIntegCfgLogicalFeatureChangeTypeCheckTrigger_mxJPO
{

  /**
   * Default constructor.
   */
  public VPLMIntegCfgLogicalFeatureChangeTypeCheckTrigger_mxJPO()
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
    // Always allows the change type operation.
    return 0;
  }

}
