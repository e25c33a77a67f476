import com.matrixone.apps.domain.util.MqlUtil;
import com.matrixone.vplmintegration.util.VPLMxIntegConfigUtilities;
import com.matrixone.vplmintegration.util.VPLMxIntegrationUtilities;
import com.matrixone.vplmintegration.util.revisions.VPLMIntegRevisionUtil;
import com.matrixone.vplmintegrationitf.util.IRPCNaming;

import java.util.List;
import java.util.StringTokenizer;

import matrix.db.BusinessObject;
import matrix.db.Context;
import matrix.util.MatrixException;

/**
 * Delete trigger for Product objects. Three checks run in order, and the first one that fails
 * aborts with its own message.
 */
public class VPLMIntegCfgProductDeleteCheckTrigger_mxJPO
{

  /**
   * Default constructor.
   */
  public VPLMIntegCfgProductDeleteCheckTrigger_mxJPO()
  {
    super();
  }


  /**
   * Main method for Trigger.
   * 
   * The method can be used as an Action Trigger on event Delete (Product). 
   * Check if Product can be deleted, i.e. it is not published in 3DSpace, has no next major revision 
   * and none of its Product Build objects is related to a serialized inclusion rule.
   * 
   * The calling method is expecting 1 parameter which can be translated into a java.lang.String
   * and represents the Object Id of the Logical Product.
   * 
   * @param context
   *            the eMatrix Context object
   * @param args
   *            holds the arguments:<br>
   *            - Logical product Id (not null)
   * @return int - 0 if method succeeded, 1 if error
   * @throws MatrixException
   *             if problem occurred
   */
  public int mxMain(Context context, String[] args) throws MatrixException
  {
    String strProductObjectId = args[0];
    // Reads the PLM external ids of the product's specifications. Any value means the product is
    // published.
    String specs = MqlUtil.mqlCommand(context, "print bus $1 select $2 dump;", strProductObjectId, 
        "relationship[Product Specification].to.attribute[" + IRPCNaming.ATTRIB_PLMENTITY_PLM_EXTERNALID + "]");
    if (!specs.isEmpty())
    {
      MqlUtil.mqlCommand(context, "error $1", 
        VPLMxIntegConfigUtilities.getErrorMessage(context, "emxVPLMSynchroCfg.ErrorUsr.ProductDeleteTrigger", new String[] { specs }));
      return 1;
    }
    
    // The object is opened before the revision utility reads it.
    BusinessObject oBusObjLogicalProduct = new BusinessObject(strProductObjectId);
    oBusObjLogicalProduct.open(context);
    String strNextMajor = VPLMIntegRevisionUtil.getNextMajorRevisionId(context, oBusObjLogicalProduct);
    oBusObjLogicalProduct.close(context);
    BusinessObject nbo = null;
    // A null or empty next-major id leaves nbo null, so the check is skipped.
    if (strNextMajor != null && !strNextMajor.isEmpty()) nbo = new BusinessObject(strNextMajor);
    // An existing next major revision blocks deletion of this product.
    if (nbo != null && !nbo.getObjectId().isEmpty())
    {
      MqlUtil.mqlCommand(context, "error $1", 
        VPLMxIntegConfigUtilities.getErrorMessage(context, "emxVPLMSynchroCfg.ErrorUsr.ProductDeleteTrigger2", new String[] { }));
      return 1;
    }

    String strProductRel = 
        MqlUtil.mqlCommand(context, "print bus $1 select $2 dump $3;", strProductObjectId,
          "relationship[Product Build].to.id", "%");
    if (!strProductRel.isEmpty())
    {
      StringTokenizer strProductRelTokens = new StringTokenizer(strProductRel, "%");
      while (strProductRelTokens.hasMoreElements())
      {
        String strProductBuildId = strProductRelTokens.nextToken();
        // The opened BusinessObject is not used afterwards; the id alone is passed to
        // getRelatedBusIds.
        BusinessObject oBusProductBuild = new BusinessObject(strProductBuildId);
        oBusProductBuild.open(context);
        // Looks for an inclusion rule linked to this build through VPLM Projection, from the
        // rule's side.
        List<String> incRuleIds = VPLMxIntegrationUtilities.
            getRelatedBusIds(context, strProductBuildId, "VPLM Projection", "from", IRPCNaming.TYPE_PLMCFG_INCLUSION_RULE);
        oBusProductBuild.close(context);
        // A single serialized rule on any build blocks deletion.
        if (!incRuleIds.isEmpty())
        { // ERROR: a serialized rule related
          MqlUtil.mqlCommand(context, "error $1", 
            VPLMxIntegConfigUtilities.getErrorMessage(context, "emxVPLMSynchroCfg.ErrorUsr.ProductDeleteTrigger3", new String[] { }));
          return 1;
        }
      }
    }
    return 0;
  }
}
