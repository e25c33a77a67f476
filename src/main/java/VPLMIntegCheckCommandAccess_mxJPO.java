import com.matrixone.apps.domain.DomainConstants;
import com.matrixone.apps.domain.DomainObject;
import com.matrixone.vplmintegration.util.MatrixUtil;
import com.matrixone.vplmintegration.util.SessionUtil;
import com.matrixone.vplmintegrationitf.factory.ECCSyncAbstractionFactory;
import com.matrixone.vplmintegrationitf.util.VPLMIntegrationEnvVariable;

import java.util.HashMap;

import matrix.db.Context;
import matrix.db.JPO;
import matrix.util.MatrixException;

public class VPLMIntegCheckCommandAccess_mxJPO {

	/**
	 * isVPMUser : access check for commands. Allows the command for users
	 * that have a VPM role, unless the object is connected to a DEC object
	 * or is a part configured under PUE ECO synchronization.
	 * 
	 * @param context the user context
	 * @param args packed program map holding "objectId"
	 * @return true if the command is accessible
	 * @throws MatrixException
	 */
	public static boolean isVPMUser(Context context, String[] args) throws MatrixException {

		HashMap programMap = null;
		boolean result = false;

		try {
			// Any unpacking failure is rethrown as a MatrixException, so callers only ever see
			// that type.
			programMap = (HashMap) JPO.unpackArgs(args);
		} catch (Exception e) {
			throw new MatrixException(e);
		}

		String objectId = (String)programMap.get("objectId");
		
		// The result becomes true only for a user with at least one VPM role. The later checks can
		// only turn it back to false.
		if (SessionUtil.getVPMRoles(context).length > 0) {
			result = true;
		}

		if(result){
			//Disable to launch command if object is connected to a DEC
			if(MatrixUtil.isConnectedToDECObject(context,objectId)){
				result=false;
			}
		}	
		// The part lookup runs only while access is still granted and only under the PUE ECO sync
		// environment.
		if(result &&VPLMIntegrationEnvVariable.isEnvirPUEECOSync(context)){
			DomainObject domObjPart = DomainObject.newInstance(context,objectId);
			if (domObjPart.isKindOf(context,
					DomainConstants.TYPE_PART) && ECCSyncAbstractionFactory.getECCSyncAbstraction().isPartConfigured(context, domObjPart)) {

				result=false;
			}
		}
		return result;
	}
	/**
	 * allowCreatCADStructure : API allowing to know if we can or not create a CAD structure
	 *  Creation of a CAD Structure is not possible if the part is auto connected to a VPM entity
	 *  or if an object is beneficiary in a spec from a part has a VPM Entity.
	 * @param context the user context
	 * @param args packed program map holding "objectId"
	 * @return true if a CAD structure can be created
	 * @throws MatrixException
	 */
	public static boolean allowCreatCADStructure(Context context, String[] args) throws MatrixException {
		// Unlike isVPMUser, this starts as allowed, and either connection check turns it off.
		HashMap programMap = null;
		boolean result = true;

		try {
			programMap = (HashMap) JPO.unpackArgs(args);
		} catch (Exception e) {
			throw new MatrixException(e);
		}

		String objectId = (String)programMap.get("objectId");
		

		//Disable to launch command if object is connected to a VPM part (Auto Mapping case)
		if(MatrixUtil.isConnectedToVPMObject(context, objectId)){
			result= false;
		}else if(MatrixUtil.isChildConnectedToVPMObject(context,objectId)){
			result=false;
		}
        return  result;
	}
}
