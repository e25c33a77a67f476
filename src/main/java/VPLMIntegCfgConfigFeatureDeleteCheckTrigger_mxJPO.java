import com.matrixone.apps.domain.util.MqlUtil;
import com.matrixone.vplmintegration.util.VPLMxIntegConfigUtilities;

import java.util.ArrayList;
import java.util.List;

import matrix.db.Context;
import matrix.util.MatrixException;

/**
 * Trigger class for the delete event; holds no state.
 */
public class VPLMIntegCfgConfigFeatureDeleteCheckTrigger_mxJPO
{

  /**
   * Default constructor.
   */
  public VPLMIntegCfgConfigFeatureDeleteCheckTrigger_mxJPO()
  {
    super();
  }


  /**
   * Main method for Trigger.
   * 
   * The method can be used as an Action Trigger on event Delete. Check if Publish status of a Cfg Feature allows for delete 
   * operation. The delete operation is aborted if the feature is published.
   * 
   * This trigger is expecting only one parameter, which is the Revisioned Configuration Feature object ID.
   * 
   * @param context
   *            the eMatrix Context object
   * @param args
   *            holds the arguments:<br>
   *            - Configuration Feature Revision Object ID (not null)
   * @return int - 0 if method succeeded, 1 if error
   * @throws MatrixException
   *             if problem occurred
   */
  public int mxMain(Context context, String[] args) throws MatrixException
  {
    String strObjectId = args[0];
    
    // The base type is always put in the list ahead of those the utility adds.
    List<String> publishableTypeList = new ArrayList<String>(5);
    publishableTypeList.add("Configuration Feature");
    VPLMxIntegConfigUtilities.
      createPublishableTypeList(context, "Configuration Feature", publishableTypeList);
    
    List<String> errMessageList = new ArrayList<String>(1);
    // Any published feature blocks deletion. Unlike the change type trigger, there is no type in
    // which it may be kept.
    if (VPLMxIntegConfigUtilities.
      checkFeaturePublishStatus(context, strObjectId, publishableTypeList, errMessageList))
    {
      String strCfgFeatureName = MqlUtil.mqlCommand(context, "print bus $1 select name dump;", strObjectId);
      StringBuilder strReason = new StringBuilder();
      // Every message is prefixed with a newline, so the joined reason starts with one.
      for (int i = 0; i < errMessageList.size(); i++)
      {
        strReason.append('\n').append(errMessageList.get(i));
      }
      
      String[] msgtable = new String[] { strReason.toString(), strCfgFeatureName };
      // Raising the MQL error with a return of 1 aborts the delete.
      MqlUtil.mqlCommand(context, "error $1", 
        VPLMxIntegConfigUtilities.
          getErrorMessage(context, "emxVPLMSynchroCfg.ErrorUsr.ConfigFeatureDeleteTrigger", msgtable));
      return 1;
    }
    return 0;
  }
}
