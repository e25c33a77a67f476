import com.matrixone.apps.domain.util.MqlUtil;
import com.matrixone.vplmintegration.util.VPLMxIntegConfigUtilities;
import com.matrixone.vplmintegrationitf.util.IRPCNaming;

import matrix.db.Context;
import matrix.util.MatrixException;

/**
 * Delete trigger for Product Line objects.
 */
public class VPLMIntegCfgProductLineDeleteCheckTrigger_mxJPO
{

  /**
   * Default constructor.
   */
  public VPLMIntegCfgProductLineDeleteCheckTrigger_mxJPO()
  {
    super();
  }


  /**
   * Main method for Trigger.
   * 
   * The method can be used as an Action Trigger on event Delete (ProductLine). 
   * Check if Product Line can be deleted, i.e. it is not published. 
   * 
   * The calling method is expecting 1 parameter which can be translated into a java.lang.String
   * and represents the Object Id of the Product Line object that will be deleted.
   * 
   * @param context
   *            the eMatrix Context object
   * @param args
   *            holds the arguments:<br>
   *            - Product Line Object Id to be deleted (not null)
   * @return int - 0 if method succeeded, 1 if error
   * @throws MatrixException
   *             if problem occurred
   */
  public int mxMain(Context context, String[] args) throws MatrixException
  {
    String strProductLineId = args[0];
    // Any PLM external id on a Product Line Specification means the line is published.
    String specs = MqlUtil.mqlCommand(context, "print bus $1 select $2 dump",
        strProductLineId, "relationship[Product Line Specification].to.attribute[" + IRPCNaming.ATTRIB_PLMENTITY_PLM_EXTERNALID + "]");
    if(!specs.isEmpty())
    {
      MqlUtil.mqlCommand(context,
          "error $1",
          VPLMxIntegConfigUtilities.getErrorMessage(context, "emxVPLMSynchroCfg.ErrorUsr.ProdLineDeleteTrigger", new String[] { specs }));
      return 1;
    }
    
    return 0;
  }

}
