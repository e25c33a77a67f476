import com.matrixone.apps.domain.util.MqlUtil;
import com.matrixone.vplmintegration.util.VPLMxIntegConfigUtilities;
import com.matrixone.vplmintegrationitf.util.IRPCNaming;

import matrix.db.Context;
import matrix.util.MatrixException;

/**
 * Delete trigger for Model objects.
 */
public class VPLMIntegCfgModelDeleteCheckTrigger_mxJPO 
{
  /**
   * Default constructor.
   */
  public VPLMIntegCfgModelDeleteCheckTrigger_mxJPO()
  {
    super();
  }
  
  /**
   * Main method for Trigger.
   * 
   * The method can be used as an Action Trigger on event Delete (Model object). 
   * Check if Model can be deleted, i.e. whether a serial in 3DSpace is related to it. 
   * 
   * The calling method is expecting 1 parameter which can be translated into a java.lang.String
   * and represents the object ID of the Model that will be deleted.
   * 
   * @param context
   *            the eMatrix Context object
   * @param args
   *            holds the arguments:<br>
   *            - Model Object ID (not null)
   * @return int - 0 if method succeeded, 1 if error
   * @throws MatrixException
   *             if problem occurred
   */
  public int mxMain(Context context, String[] args) throws MatrixException
  {
    String strModelObjectId = args[0];
    // Lists the ids of Serial objects reached through VPLM Projection. An empty result means no
    // serial is linked.
    String strModelToSerial = 
      MqlUtil.mqlCommand(context, 
        "print bus $1 select $2 dump;", 
        strModelObjectId, 
        "relationship[VPLM Projection].to[" + IRPCNaming.TYPE_PLMCFG_SERIAL + "].id");
    // Any linked serial, one or many, blocks deletion of the Model.
    if (!strModelToSerial.isEmpty())
    { // Serial exist, deletion forbidden
      String ModelName = 
        MqlUtil.mqlCommand(context, "print bus $1 select name dump;", strModelObjectId);
      String[] msgtable = new String[] { ModelName };
      MqlUtil.mqlCommand(context, "error $1", 
        VPLMxIntegConfigUtilities.getErrorMessage(context, "emxVPLMSynchroCfg.ErrorUsr.ModelDeleteTrigger", msgtable));
      return 1;
    }
    return 0;
  }

}
