import com.matrixone.apps.domain.util.MqlUtil;
import com.matrixone.vplmintegration.util.VPLMxIntegConfigUtilities;
import com.matrixone.vplmintegrationitf.util.IRPCNaming;
import com.matrixone.vplmintegrationitf.util.VPLMIntegrationConstants;

import matrix.db.Context;
import matrix.util.MatrixException;

/**
 * Create check trigger used on the Product Line Models relationship.
 */
public class VPLMIntegCfgProductLineModelsCreateCheckTrigger_mxJPO
{

  /**
   * Default constructor.
   */
  public VPLMIntegCfgProductLineModelsCreateCheckTrigger_mxJPO()
  {
    super();
  }


  /**
   * Main method for Trigger.
   * 
   * The method can be used as an Action Trigger on event Create (Product Line Models relationship). 
   * Check if a Product can be added to a Product Line: the operation is aborted if the Product Line 
   * is published in 3DSpace and the Product is related to a serial.
   * 
   * The calling method is expecting 1 parameter which can be translated into a java.lang.String
   * and represents the Object Id of the Product Line Models relationship object.
   * 
   * @param context
   *            the eMatrix Context object
   * @param args
   *            holds the arguments:<br>
   *            - Product Line Models Relationship id (not null)
   * @return int - 0 if method succeeded, 1 if error
   * @throws MatrixException
   *             if problem occurred
   */
  public int mxMain(Context context, String[] args) throws MatrixException
  {
    String strSerializedRelId = args[0];
    // Related Product line to product
    String task = MqlUtil.mqlCommand(context, "print connection $1 select $2 $3 dump $4;",
        strSerializedRelId, "from.id", "to.id", "%");
    String strProductLine = task.substring(0, task.lastIndexOf('%'));
    String strProduct = task.substring(task.lastIndexOf('%')+1);
    // A missing end is treated as a query failure and throws, rather than aborting with the user
    // message.
    if(strProductLine.isEmpty() || strProduct.isEmpty() ) // ERROR
    {
      throw new MatrixException(VPLMxIntegConfigUtilities.getErrorMessage(context, VPLMIntegrationConstants.NlsKey.CFG_ERR_MQL_COMMAND, new String[0]));
    }
    // Is PLM Product Line ?
    String sProductLine = MqlUtil.mqlCommand(context, "print bus $1 select $2 dump",
        strProductLine, "relationship[Product Line Specification].to.attribute[" + IRPCNaming.ATTRIB_PLMENTITY_PLM_EXTERNALID + "]");
    // A Product Line with no external id is not published, and any product may be added to it.
    if(!sProductLine.isEmpty())
    {
      // Is PLM Product ?
      task = MqlUtil.mqlCommand(context, "print bus $1 select $2 dump;",
          strProduct, "relationship[VPLM Projection].to["+ IRPCNaming.TYPE_PLMCFG_SERIAL + "].id");
      if(!task.isEmpty())
      { // ERROR: add Product to PLMP line forbidden
        String sProductName = MqlUtil.mqlCommand(context, "print bus $1 select name dump;",strProduct);
        // The external ids of the Product Line are used as its display text in the message.
        String[] msgtable = new String[] { sProductLine, sProductName };
        MqlUtil.mqlCommand(context, "error $1", 
          VPLMxIntegConfigUtilities.getErrorMessage(context, "emxVPLMSynchroCfg.ErrorUsr.ModelAddTrigger", msgtable));
        return 1;
      }
    }
    return 0;
  }

}
