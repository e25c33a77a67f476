/*
 * Delete check trigger that returns 0 for any input, so it never blocks.
 */
import matrix.db.Context;
import matrix.util.MatrixException;

public class VPLMIntegCfgRelLogicalFeaturesDeleteCheckTrigger_mxJPO {

	public VPLMIntegCfgRelLogicalFeaturesDeleteCheckTrigger_mxJPO() {}

	public int mxMain(Context context, String[] args) throws MatrixException {

		return(0);
	}
}
