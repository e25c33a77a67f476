import com.matrixone.apps.domain.util.MqlUtil;
import com.matrixone.vplmintegration.util.VPLMIntegTraceUtil;

import matrix.db.Context;
import matrix.util.MatrixException;

/*
 * This will modify the partcopy bus obj and increment the history part. 
 * It will append "cloned from:[original Bus]" to clone bus obj.
 */
public class VPLMIntegSetVPMCloneHistory_mxJPO 
{
    private static final String MQL_GET_NEWNAME = "get env NEWNAME;";
	private static final String MQL_GET_NEWREV = "get env NEWREV;";
	private static final String MQL_GET_TYPE = "get env TYPE;";
	private static final String MQL_GET_NAME = "get env NAME;";
	private static final String MQL_GET_REVISION = "get env REVISION;";

	/**
	 * Returns 0 on success and 1 on any failure. A transaction started here is committed here, or
	 * aborted on error; a caller's transaction is left to the caller.
	 */
	public int mxMain(Context context, String[] args )
            throws MatrixException
    {
            boolean myTrans = false;
            try {
                if (!context.isTransactionActive()) {
                    // A transaction is only started when none is active, and only that one is
                    // committed or aborted below.
                    context.start(true, false, true);
                    myTrans = true;
                }
            } catch (MatrixException e) {
                VPLMIntegTraceUtil.trace(context, "ERROR: Could not start transaction!");
                e.printStackTrace();
                return 1;
            }
        

        try
        {
            // This buffer only feeds the trace line below. The command that runs is the
            // parameterized one further down.
            StringBuffer modbusBuff = new StringBuffer(255);
            modbusBuff.append("modify bus ");
            modbusBuff.append('"');
            modbusBuff.append(MqlUtil.mqlCommand(context, MQL_GET_TYPE));
            modbusBuff.append("\" ");
            modbusBuff.append('"');
            modbusBuff.append(MqlUtil.mqlCommand(context, MQL_GET_NEWNAME));
            modbusBuff.append("\" ");
            modbusBuff.append('"');
            modbusBuff.append(MqlUtil.mqlCommand(context, MQL_GET_NEWREV));
            modbusBuff.append("\" ");
            modbusBuff.append(" add history clone comment ");
            modbusBuff.append("\"cloned from: ");
            modbusBuff.append(MqlUtil.mqlCommand(context, MQL_GET_TYPE));
            modbusBuff.append(' ');
            modbusBuff.append(MqlUtil.mqlCommand(context, MQL_GET_NAME));
            modbusBuff.append(' ');
            modbusBuff.append(MqlUtil.mqlCommand(context, MQL_GET_REVISION));
            modbusBuff.append('"');

            VPLMIntegTraceUtil.trace(context, "######SETTING CLONE HISTORY:" + modbusBuff.toString());
            
            StringBuffer modbusBuffTemp = new StringBuffer();
            modbusBuffTemp.append("cloned from: ");
            modbusBuffTemp.append(MqlUtil.mqlCommand(context, MQL_GET_TYPE));
            modbusBuffTemp.append(' ');
            modbusBuffTemp.append(MqlUtil.mqlCommand(context, MQL_GET_NAME));
            modbusBuffTemp.append(' ');
            modbusBuffTemp.append(MqlUtil.mqlCommand(context, MQL_GET_REVISION));
            
            // NEWNAME and NEWREV identify the clone. TYPE, NAME and REVISION identify the source
            // written into the comment, for example "cloned from: Part P1 A".
            MqlUtil.mqlCommand(context, "modify bus $1 $2 $3 add history clone comment $4",new String[]{MqlUtil.mqlCommand(context, MQL_GET_TYPE),
            		MqlUtil.mqlCommand(context, MQL_GET_NEWNAME),
            		MqlUtil.mqlCommand(context, MQL_GET_NEWREV),
            		modbusBuffTemp.toString()});

            try {
                if (myTrans) {
                    context.commit();
                }
                return 0;
            } catch (MatrixException e) {
                VPLMIntegTraceUtil.trace(context, "ERROR: Could not commit transaction!");
                e.printStackTrace();
                // A failed commit is rethrown into the outer handler, which aborts and returns 1.
                throw e;
            }
        }
        catch (MatrixException e) {
            e.printStackTrace();
            try {
				if (myTrans) {
					context.abort();
				}
			} 
			catch (MatrixException e1) {
				 VPLMIntegTraceUtil.trace(context, "ERROR: Doing abort");
                e1.printStackTrace();              
			}
            return 1;
        }

    }
}
