import com.matrixone.apps.domain.util.MqlUtil;
import com.matrixone.vplmintegration.util.VPLMxIntegConfigUtilities;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import matrix.db.Context;
import matrix.util.MatrixException;

/**
 * Trigger class for the change type event; holds no state, so each mxMain call stands alone.
 */
public class VPLMIntegCfgConfigFeatureChangeTypeCheckTrigger_mxJPO
{

  /**
   * Default constructor.
   */
  public VPLMIntegCfgConfigFeatureChangeTypeCheckTrigger_mxJPO()
  {
    super();
  }

  /**
   * Main method for Trigger.
   * 
   * The method can be used as an Action Trigger on event Changetype. Check if Publish status of a Configuration Feature allows for change type 
   * operation. The change type operation is aborted if the feature is published and its new type is not publishable. 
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
    // The base type is added first so the list always holds at least "Configuration Feature",
    // whatever the utility appends.
    List<String> publishableTypeList = new ArrayList<String>(5);
    publishableTypeList.add("Configuration Feature");
    VPLMxIntegConfigUtilities.
      createPublishableTypeList(context, "Configuration Feature", publishableTypeList);
    List<String> errMessageList = new ArrayList<String>(1);
    // Only a feature the utility reports as published is checked further; any other feature may
    // change type freely and returns 0.
    if (VPLMxIntegConfigUtilities.
      checkFeaturePublishStatus(context, strObjectId, publishableTypeList, errMessageList))
    {
      // The "%" separator makes the terse dump "name%type", which the two nextToken calls below
      // split in that order. A name that itself holds "%" would shift the tokens.
      String strCfgFeatureDump = 
        MqlUtil.mqlCommand(context, "print bus $1 select name type dump $2 terse;", strObjectId, "%");
      StringTokenizer tokenisedDump = new StringTokenizer(strCfgFeatureDump, "%");
      String strCFName = tokenisedDump.nextToken(); 
      String strCfgFeatureNewType = tokenisedDump.nextToken(); 
      // Changing to another publishable type keeps the published feature valid, so the operation
      // is allowed.
      if (publishableTypeList.contains(strCfgFeatureNewType))
      { // No action
        return 0;
      }
      else
      { // Action
        StringBuilder strReason = new StringBuilder();
        // Each collected message goes on its own line, with a newline before every entry,
        // including the first.
        for (int i = 0; i < errMessageList.size(); i++)
        {
          strReason.append('\n').append(errMessageList.get(i));
        }
        String[] msgtable = new String[] { strReason.toString(), strCFName };
        // The MQL "error" command reports the message, and the return of 1 aborts the change type
        // event.
        MqlUtil.mqlCommand(context, "error $1", 
          VPLMxIntegConfigUtilities.
            getErrorMessage(context, "emxVPLMSynchroCfg.ErrorUsr.ConfigFeatureChangeTypeTrigger", msgtable));
        return 1;
      }
    }
    return 0;
  }
}
