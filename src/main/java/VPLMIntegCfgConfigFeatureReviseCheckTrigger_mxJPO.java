import com.matrixone.apps.domain.util.MqlUtil;
import com.matrixone.vplmintegration.util.VPLMxIntegConfigUtilities;

import matrix.db.Context;
import matrix.util.MatrixException;

/**
 * Trigger class for the revise event; it never lets a revision through.
 */
public class VPLMIntegCfgConfigFeatureReviseCheckTrigger_mxJPO
{

  /**
   * Default constructor.
   */
  public VPLMIntegCfgConfigFeatureReviseCheckTrigger_mxJPO()
  {
    super();
  }

  /**
   * Main method for Trigger.
   * 
   * The method can be used as an Action Trigger on event Revise. Always aborts revision of a Configuration Feature.
   * 
   * This trigger is expecting only one parameter, which is the Revisioned Configuration Feature object ID.
   * 
   * @param context
   *            the eMatrix Context object
   * @param args
   *            holds the arguments:<br>
   *            - Configuration Feature Revision Object ID (not null)
   * @return int - always 1
   * @throws MatrixException
   *             if problem occurred
   */
  public int mxMain(Context context, String[] args) throws MatrixException
  {
    String strObjectId = args[0];
    // Only the feature name is read, to fill the message. This runs through runMQLCommand rather
    // than MqlUtil.
    String strCfgFeatureDump = 
      VPLMxIntegConfigUtilities.
        runMQLCommand(context, "print bus $1 select name dump;", strObjectId);
    // The second message argument is the fixed word "Configuration", not a value read from the
    // object.
    String[] msgtable = new String[] { strCfgFeatureDump, "Configuration" };
    MqlUtil.mqlCommand(context, "error $1", 
      VPLMxIntegConfigUtilities.
        getErrorMessage(context, "emxVPLMSynchroCfg.ErrorUsr.ConfigFeatureReviseTrigger", msgtable));
    // The revise event is always aborted, whatever the object's state.
    return 1;
  }
}
