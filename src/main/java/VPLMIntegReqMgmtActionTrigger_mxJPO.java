/*
 * mxMain returns 0, so this trigger never blocks anything.
 */
import matrix.db.Context;
import matrix.util.MatrixException;

/**
 * RequirementManagementTrigger class.
 */
public class VPLMIntegReqMgmtActionTrigger_mxJPO {

    public int mxMain(Context context, String args[]) throws MatrixException {
       return 0;
    }    
}
