import com.matrixone.apps.domain.util.MqlUtil;
import com.matrixone.vplmintegration.util.VPLMxIntegConfigUtilities;
import com.matrixone.vplmintegrationitf.util.VPLMIntegrationConstants;

import java.util.ArrayList;
import java.util.List;

import matrix.db.Context;
import matrix.util.MatrixException;

/**
 * Delete trigger for the Product Feature List relationship.
 */
public class VPLMIntegCfgProductFeatureListDeleteCheckTrigger_mxJPO
{

  /**
   * Default constructor.
   */
  public VPLMIntegCfgProductFeatureListDeleteCheckTrigger_mxJPO()
  {
    super();
  }

  /**
   * Main method for Trigger.
   * 
   * The method can be used as an Action Trigger on event Delete (From Product (Cfg/BOM/LBOM) to Feature List rel object). 
   * Check if FeatureList relationship can be deleted, i.e. if either it is related with a published Configuration Feature
   * in 3DSpace or it is not BOM related with a published product.
   * 
   * The calling method is expecting 1 parameter which can be translated into a java.lang.String
   * and represents the id of the Product Feature List relationship that will be deleted.
   * 
   * @param context
   *            the eMatrix Context object
   * @param args
   *            holds the arguments:<br>
   *            - Product Feature List Relationship Object Id to be deleted (not null)
   * @return int - 0 if method succeeded, 1 if error
   * @throws MatrixException
   *             if problem occurred
   */
  public int mxMain(Context context, String[] args) throws MatrixException
  {
    String strProductFeatureListRel = args[0];
    // From and to object Ids of the connection
    String task = MqlUtil.mqlCommand(context, "print connection $1 select $2 $3 dump $4;",
        strProductFeatureListRel, "from.id", "to.id", "%");
    String from = task.substring(0, task.lastIndexOf('%'));
    String to = task.substring(task.lastIndexOf('%')+1);
    // A missing end means the query result cannot be used, so an exception is thrown instead of
    // returning 1.
    if(from.isEmpty() || to.isEmpty()) // ERROR
    {
      throw new MatrixException(VPLMxIntegConfigUtilities.getErrorMessage(context, VPLMIntegrationConstants.NlsKey.CFG_ERR_MQL_COMMAND, new String[0]));
    }
    // "to" is the Feature List object; the feature is the object at the far end of its Feature
    // List To relationship.
    String strFeatureId = MqlUtil.mqlCommand(context, "print bus $1 select $2 dump;",
        to, "relationship[Feature List To].to.id");
    // No related feature is treated as a query failure and throws.
    if(strFeatureId.isEmpty()) // ERROR: no related feature
    {
      throw new MatrixException(VPLMxIntegConfigUtilities.getErrorMessage(context, VPLMIntegrationConstants.NlsKey.CFG_ERR_MQL_COMMAND, new String[0]));
    }
    String strFeatureType = MqlUtil.mqlCommand(context, "print bus $1 select type dump;",
        strFeatureId);
    // Configuration types get the root-product check, and LIN or Equipment types get the creation
    // and publish checks.
    List<String> publishableTypeList = new ArrayList<String>(5);
    publishableTypeList.add("Configuration Feature");
    VPLMxIntegConfigUtilities.
      createPublishableTypeList(context, "Configuration Feature", publishableTypeList);
    List<String> publishableLinTypeList = new ArrayList<String>(5);
    publishableLinTypeList.add("LIN Feature");
    VPLMxIntegConfigUtilities.
    createPublishableTypeList(context, "LIN Feature", publishableLinTypeList);
    List<String> publishableEquipmentTypeList = new ArrayList<String>(5);
    publishableEquipmentTypeList.add("Equipment Feature");
    VPLMxIntegConfigUtilities.
    createPublishableTypeList(context, "Equipment Feature", publishableEquipmentTypeList);
    List<String> publishableLinOrEquipmentTypeList = new ArrayList<String>(5);
    // Merges the LIN and Equipment lists into one list for lookups. Each source list starts with
    // its own base type.
    for (int i = 0; i < publishableLinTypeList.size(); i++) publishableLinOrEquipmentTypeList.add(publishableLinTypeList.get(i));
    for (int i = 0; i < publishableEquipmentTypeList.size(); i++) publishableLinOrEquipmentTypeList.add(publishableEquipmentTypeList.get(i));
    // Any feature type that is in neither list is always allowed to be deleted.
    if (publishableTypeList.contains(strFeatureType) 
        || ( publishableLinOrEquipmentTypeList.contains(strFeatureType)) )
    {
      if (publishableLinOrEquipmentTypeList.contains(strFeatureType))
      { // We check that Creation Relationship does not exist
        // A VPLM Projection relationship on the Feature List object is treated as its creation
        // link, and it blocks deletion.
        task = MqlUtil.mqlCommand(context, "print bus $1 select $2 dump;",
            to, "relationship[VPLM Projection].torel.id");
        if (!task.isEmpty())
        { // ERROR, Creation relationship exists
          String strFeatureName = MqlUtil.mqlCommand(context, "print bus $1 select name dump;",
              strFeatureId);
          MqlUtil.mqlCommand(context, "error $1", 
          VPLMxIntegConfigUtilities.getErrorMessage(context, "emxVPLMSynchroCfg.ErrorUsr.ProductFeatureListDeleteTrigger", new String[] { strFeatureName }));
          return 1;
        }
        List<String> errMessageList = new ArrayList<String>(1);
        // A published LIN or Equipment feature blocks deletion, and the message shows only the
        // first reason.
        if (VPLMxIntegConfigUtilities.
          checkFeaturePublishStatus(context, strFeatureId, publishableLinOrEquipmentTypeList, errMessageList))
        {
          MqlUtil.mqlCommand(context, "error $1", 
            VPLMxIntegConfigUtilities.getErrorMessage(context, "emxVPLMSynchroCfg.ErrorUsr.ProductFeatureListDeleteTrigger", new String[] { errMessageList.get(0) }));
          return 1;
        }
      }
      // A type that is in both lists runs both checks, in this order.
      if (publishableTypeList.contains(strFeatureType))
      { // We check if Feature not Root of the config/BOM
        List<String> productConfigIdList = 
            new ArrayList<String>();
        // bTop chooses which message is shown. The list holds the published root products of the
        // feature.
        boolean bTop = VPLMxIntegConfigUtilities.
            getPublishedRootProductIDsFromFeature(context, strFeatureId, productConfigIdList);
        for (String productConfigId : productConfigIdList)
        {
          // Deletion is blocked only when the connection's from product is one of those published
          // roots. Other products pass.
          if (productConfigId.equals(from))
          { // ERROR: the 'from' product is a published root product of the feature
            String strCfgFeatureName = MqlUtil.mqlCommand(context, "print bus $1 select name dump;",
                strFeatureId);
            // The Leaf message also names the root product.
            if (bTop) // Case Feature is related to a BOM root product
            {
              String sTop = MqlUtil.mqlCommand(context, "print bus $1 select name dump;",
                from);
              MqlUtil.mqlCommand(context, "error $1", 
                VPLMxIntegConfigUtilities.getErrorMessage(context, "emxVPLMSynchroCfg.ErrorUsr.ProductFeatureListDeleteTriggerLeaf", new String[] { strCfgFeatureName, sTop }));
              return 1;
            }
            else
            {
              MqlUtil.mqlCommand(context, "error $1", 
                VPLMxIntegConfigUtilities.getErrorMessage(context, "emxVPLMSynchroCfg.ErrorUsr.ProductFeatureListDeleteTrigger", new String[] { strCfgFeatureName }));
              return 1;
            }
          }
        }
      }
    }
    return 0;
  }

}
