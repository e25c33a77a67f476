/*
 * Lifecycle trigger that returns 0 without doing anything, whatever the arguments.
 */
import matrix.db.Context;
import matrix.util.MatrixException;

public class VPLMIntegVPLMReqMgmtLifecycleTrigger_mxJPO
{
    public int mxMain(Context ctx, String[] args) throws MatrixException 
    {   
        return 0;
    }
}
