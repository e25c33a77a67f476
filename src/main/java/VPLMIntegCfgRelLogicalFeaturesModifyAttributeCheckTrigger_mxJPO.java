/*
 * Attribute-modification check trigger that returns 0 for any input, so it never blocks the
 * change.
 */
import matrix.db.Context;
import matrix.util.MatrixException;

public class VPLMIntegCfgRelLogicalFeaturesModifyAttributeCheckTrigger_mxJPO {

	public VPLMIntegCfgRelLogicalFeaturesModifyAttributeCheckTrigger_mxJPO() {}

	public int mxMain(Context context, String[] args) throws MatrixException {

		return(0);
	}
}
