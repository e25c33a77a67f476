import com.matrixone.apps.domain.util.MqlUtil;
import com.matrixone.vplmintegration.util.VPLMxIntegConfigUtilities;

import java.util.ArrayList;
import java.util.List;

import matrix.db.Context;
import matrix.util.MatrixException;

/**
 * Delete trigger for Product Configuration objects.
 */
public class VPLMIntegCfgProductConfigDeleteCheckTrigger_mxJPO
{

  /**
   * Default constructor.
   */
  public VPLMIntegCfgProductConfigDeleteCheckTrigger_mxJPO()
  {
    super();
  }

  /**
   * Main method for Trigger.
   * 
   * The method can be used as an Action Trigger on event Product Configuration Delete. 
   * Check if Product Configuration can be deleted, i.e. it is not published in 3DSpace. 
   * The delete operation is aborted if it is published.
   * 
   * @param context
   *            The eMatrix Context Object for current application request.
   * @param args
   *            holds the arguments:<br>
   *            - ConfiguredItem BO ID (not null)
   * @return int - 0 if method succeeded, 1 if error
   * @throws MatrixException
   *             if problem occurred
   */
  public int mxMain(Context context, String[] args) throws MatrixException
  {
    String strProductConfigId = args[0];
    // Filled by isBOPublished with the ids of the published counterpart objects.
    List<String> listSerialObjectId = new ArrayList<String>(1);
    // The two null arguments leave the optional outputs unused.
    if (VPLMxIntegConfigUtilities.
        isBOPublished(context, strProductConfigId, listSerialObjectId, null, null))
    {
      MqlUtil.mqlCommand(context, "error $1", 
        VPLMxIntegConfigUtilities.getErrorMessage(context, "emxVPLMSynchroCfg.ErrorUsr.ProdConfDeleteTrigger", 
          new String[] {listSerialObjectId.get(0)}));
      return 1;
    }
    return 0;
  }
}
