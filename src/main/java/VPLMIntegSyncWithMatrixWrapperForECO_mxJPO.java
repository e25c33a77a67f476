/*
 * Starts a VPM synchronization when an object moves to RELEASED, is an ENOST product reference and
 * has at least one Part Specification relation in the to direction. The sync runs through
 * VPLMIntegSyncWithMatrix.execute with the id, the current role and '&'-joined options. Returns 0
 * unless a call throws.
 */
import com.matrixone.apps.domain.DomainConstants;
import com.matrixone.apps.domain.util.MqlUtil;
import com.matrixone.vplmintegration.util.VPLMxIntegrationUtilities;
import com.matrixone.vplmintegration.util.VPMUtil;

import java.util.StringTokenizer;

import matrix.db.BusinessObject;
import matrix.db.Context;
import matrix.db.JPO;
import matrix.util.MatrixException;

/**
 * Wrapper to call Synchronize after ECO is released -- suppress un-necessary call
 */
public class VPLMIntegSyncWithMatrixWrapperForECO_mxJPO
{
    public int mxMain(Context context, String[] args)
        throws MatrixException
    {
        String[] newargsVal = new String[3];
        newargsVal[0] = args[0];
        
        String nextstate = MqlUtil.mqlCommand(context, "get env NEXTSTATE;");
        
        // NEXTSTATE comes from the MQL environment; the constant-first comparison also copes with
        // a null value.
        if (null != nextstate && "RELEASED".equals(nextstate)
                && VPMUtil.isENOSTProductReference(context, new BusinessObject(args[0]))) 
        {
            String listChildRel = VPLMxIntegrationUtilities.getFirstLevelChildAndRelIds(context, args[0], DomainConstants.RELATIONSHIP_PART_SPECIFICATION, "to", null, null, null);
            // The result is split on newlines, so an empty string gives zero tokens and no sync is
            // started.
            StringTokenizer st1 = new StringTokenizer(listChildRel, "\n");
            if (st1.countTokens() > 0) 
            {
                newargsVal[1] = context.getRole();
                // The options are joined with '&' because VPLMIntegSyncWithMatrix splits args[2]
                // on '&'. The role in args[1] fills the required third slot.
                newargsVal[2] = "SYNC_DEPTH=1&SYNC_AND_TRANSFER=No&ODTMODE=false";
                JPO.invoke(context, "VPLMIntegSyncWithMatrix", null, "execute", newargsVal);
            }
        }
        
        return 0;
    }
}
