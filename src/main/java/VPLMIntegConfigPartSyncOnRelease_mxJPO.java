/*
 * On promotion to RELEASED, checks whether the part in args[0] has Part Specification connections.
 * If it has any, it invokes VPLMIntegSyncWithMatrix.execute with the part id, the current role and
 * a fixed parameter string. Returns 0 whenever no call throws.
 */
import com.matrixone.apps.domain.DomainConstants;
import com.matrixone.apps.domain.util.MqlUtil;
import com.matrixone.vplmintegration.util.VPLMIntegTraceUtil;
import com.matrixone.vplmintegration.util.VPLMxIntegrationUtilities;

import java.util.StringTokenizer;

import matrix.db.Context;
import matrix.db.JPO;
import matrix.util.MatrixException;

public class VPLMIntegConfigPartSyncOnRelease_mxJPO {

	public VPLMIntegConfigPartSyncOnRelease_mxJPO() {
	}

	// When the part is promoted to RELEASED and has "Part Specification"
	// connections, the part is synchronized with VPLM.
	public int mxMain(Context ctx, String args[]) throws MatrixException {

		VPLMIntegTraceUtil.trace(ctx, "VPLMIntegConfigPartSyncOnRelease-->");

		String lCmdArgs[]   = new String[3];
		lCmdArgs[0]       = args[0];

        // NEXTSTATE holds the target state of the promotion, and it is compared ignoring case.
        String lNextState   = MqlUtil.mqlCommand(ctx, "get env NEXTSTATE;");
		if(null != lNextState && "RELEASED".equalsIgnoreCase(lNextState)){
		    String lChildIDs = VPLMxIntegrationUtilities.getFirstLevelChildAndRelIds(ctx,args[0],DomainConstants.RELATIONSHIP_PART_SPECIFICATION,
									    "to",
									    null,null,null);

		    // The helper returns one entry per line, so a nonzero token count means at least one
		    // Part Specification connection exists.
		    StringTokenizer lTokenIdsList = new StringTokenizer(lChildIDs,"\n");

		    if(lTokenIdsList.countTokens()>0){
			// lCmdArgs keeps the order the sync program receives: object id, role, then the sync
			// parameters.
			lCmdArgs[1] = ctx.getRole();
			lCmdArgs[2] = "SYNC_DEPTH=-1&SYNC_AND_TRANSFER=No&ODTMODE=false";
			JPO.invoke(ctx, "VPLMIntegSyncWithMatrix", null, "execute", lCmdArgs);
		    }
		}

		VPLMIntegTraceUtil.trace(ctx, "<--VPLMIntegConfigPartSyncOnRelease");

		return(0);
	}
}
