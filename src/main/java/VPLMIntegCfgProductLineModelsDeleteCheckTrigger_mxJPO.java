/*
 * Check trigger for deleting a connection. It reads the ids of the connection's two ends. If the
 * from object has a Product Line Specification external id and the to object has a VPLM Projection
 * to a configuration serial, it posts a localized MQL error and returns 1. Otherwise it returns 0,
 * and it throws when either id is empty.
 */
import com.matrixone.apps.domain.util.MqlUtil;
import com.matrixone.vplmintegration.util.VPLMxIntegConfigUtilities;
import com.matrixone.vplmintegrationitf.util.IRPCNaming;
import com.matrixone.vplmintegrationitf.util.VPLMIntegrationConstants;

import matrix.db.Context;
import matrix.util.MatrixException;

public class VPLMIntegCfgProductLineModelsDeleteCheckTrigger_mxJPO {

	public VPLMIntegCfgProductLineModelsDeleteCheckTrigger_mxJPO() {}

	public int mxMain(Context context, String[] args) throws MatrixException {

		String lProductModel = "";
		String lBOName = "";
		String strNames[] = new String[2];
		final String lConnId = args[0];

		// The two ids come back joined by the "%" separator, so "A%B" splits at the last "%" into
		// from id "A" and to id "B".
		String lBIds = MqlUtil.mqlCommand(context, "print connection $1 select $2 $3 dump $4;", new String[] { lConnId, "from.id", "to.id", "%" });
		String lPModelId = lBIds.substring(0, lBIds.lastIndexOf("%"));
		String lBOId = lBIds.substring(lBIds.lastIndexOf("%") + 1);

		if (!lPModelId.isEmpty() && !lBOId.isEmpty()) {
			lProductModel = MqlUtil.mqlCommand(context, "print bus $1 select $2 dump;", new String[] { lPModelId, "relationship[Product Line Specification].to.attribute[" + IRPCNaming.ATTRIB_PLMENTITY_PLM_EXTERNALID + "]" });
			// dump substitutes line return feed with comma
			if (!lProductModel.isEmpty()) {
				// class as option in PL only ==> projected logical structure
				lBOName = MqlUtil.mqlCommand(context, "print bus $1 select $2 dump;", new String[] { lBOId, "relationship[VPLM Projection].to[" + IRPCNaming.TYPE_PLMCFG_SERIAL + "].id" });
				// An empty projection select means the to object has no projected logical
				// structure, so the delete is allowed.
				if (lBOName.isEmpty()) {
					return(0);
				} else {
					lBOName = MqlUtil.mqlCommand(context, "print bus $1 select name dump;", new String[] { lBOId });
					strNames[0] = lProductModel;
					strNames[1] = lBOName;
					// The message takes the product model and the object name as arguments;
					// returning 1 makes the trigger block the deletion.
					MqlUtil.mqlCommand(context, "error $1", new String[] { VPLMxIntegConfigUtilities.getErrorMessage(context, "emxVPLMSynchroCfg.ErrorUsr.ModelRemoveTrigger", strNames) });
					return(1);
				}
			} else {
				return(0);
			}
		} else {
			throw new MatrixException(VPLMxIntegConfigUtilities.getErrorMessage(context, VPLMIntegrationConstants.NlsKey.CFG_ERR_MQL_COMMAND, new String[] {}));
		}
	}
}
