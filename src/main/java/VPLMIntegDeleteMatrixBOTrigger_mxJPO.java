/*
 * Trigger run when a connection is deleted. It may remove the connection's from object when all of
 * these hold: no sync is executing, the from part is not configured under PUE ECO sync, the call
 * comes from the VPLM application outside synchronization, the user is not "User Agent", and the
 * to object is a VPLM-controlled PLM core reference. The removal happens only when no other
 * relationship of the same type remains on the from object. The method opens its own transaction
 * when it can and commits it before each normal return.
 */
import com.matrixone.apps.domain.util.MqlUtil;
import com.matrixone.vplmintegration.util.MappingUtil;
import com.matrixone.vplmintegration.util.VPLMIntegTraceUtil;
import com.matrixone.vplmintegration.util.VPLMxIntegDictionaryUtilities;
import com.matrixone.vplmintegration.util.VPLMxIntegrationUtilities;
import com.matrixone.vplmintegration.util.VPMUtil;
import com.matrixone.vplmintegrationitf.util.IRPCNaming;

import matrix.db.BusinessObject;
import matrix.db.Context;
import matrix.db.Relationship;
import matrix.db.RelationshipList;
import matrix.util.MatrixException;

public class VPLMIntegDeleteMatrixBOTrigger_mxJPO {

    // ------- MAIN METHOD
    public int mxMain(Context cxt, String[] args) throws MatrixException {

        int iStartCount = 0;
        try {
            // iStartCount records whether this method opened the transaction, so commit is called
            // only in that case; a start failure is only traced.
            cxt.start(true);
            iStartCount = 1;
	} catch (MatrixException e) {
            VPLMIntegTraceUtil.trace(cxt, "WARNING: Unable to start new transaction");
        }

        String fromObjectId = null;
        String relationName = null;
        String relId = null;
        String userName  = null;

        String dsSync = MqlUtil.mqlCommand(cxt, "get env $1 ;", new String[] {"VPLMInteg-DuringSyncExecution"});
        // While the sync-execution env variable is "true", the trigger commits and returns 0
        // without any check.
        if ((dsSync != null) && dsSync.equalsIgnoreCase("true")) {
            if (iStartCount != 0) {
                cxt.commit();
            }
            return 0;
        }

        String connId= MqlUtil.mqlCommand(cxt, "get env RELID;");
        String connType = MqlUtil.mqlCommand(cxt, "get env RELTYPE;");		
        String connFromObjId=MqlUtil.mqlCommand(cxt, "get env FROMOBJECTID;");
        String toObjectId=MqlUtil.mqlCommand(cxt, "get env TOOBJECTID;");
        MqlUtil.mqlCommand(cxt, "get env OBJECTID;");		
        MqlUtil.mqlCommand(cxt, "get env ID;");
        userName=MqlUtil.mqlCommand(cxt, "get env USER;");
        MqlUtil.mqlCommand(cxt, "get env CONNECTION;");
        MqlUtil.mqlCommand(cxt, "get env APPREALUSER;");
        MqlUtil.mqlCommand(cxt, "get env EVENT;");

		// Env values may be empty strings, so only nonempty ones are taken; empty ones stay null
		// and can be filled from the relationship below.
		if (null!=connFromObjId && !connFromObjId.isEmpty()){
			fromObjectId=connFromObjId;
		}
		if (null!=connId && !connId.isEmpty()){
			relId=connId;
		}
		if (null!=connType && !connType.isEmpty()){
			relationName=connType;
		}
		// With a rel id but no from id, the relationship is opened to get the from id, plus the
		// type and to id if they are still null.
		if ((null==fromObjectId) && (null!=relId)){	
			Relationship relation = new Relationship(relId);
			relation.open(cxt);
			fromObjectId = relation.getFrom().getObjectId(cxt);			
			if(null==relationName){
				relationName = relation.getTypeName();
			}

			if(null==toObjectId){
				toObjectId= relation.getTo().getObjectId(cxt);
			}
		}

		BusinessObject fromObjectBus = new BusinessObject(fromObjectId);
		// Parts configured under PUE ECO sync skip all further handling and return 0 after
		// committing.
		if(VPMUtil.isPartConfiguredWithPUEECOSyncEnv(cxt,fromObjectBus)) {
			VPLMIntegTraceUtil.trace(cxt,"VPLMIntegEBOMAttrModifCheckTrigger.mxMain: from part is configured with PUEECO, no check about relationShip here");
			if (iStartCount != 0) {
				cxt.commit();
			}
			return(0);
		}

		//Deleted connection is from V6 application ==> delete supporting plmcorereference
        if (null!= toObjectId && null!=fromObjectId && !VPMUtil.isSynchronizing(cxt) && VPMUtil.isApplicationVPLM(cxt) && !userName.equals("User Agent")) {
			BusinessObject toObjectBus = new BusinessObject(toObjectId);
			
		       if(toObjectBus.exists(cxt)) {
		    	   toObjectBus.open(cxt);
		    	   if(VPLMxIntegDictionaryUtilities.isKindOf(cxt,toObjectBus,IRPCNaming.TYPE_PLMCOREREFERENCE)) {
		    		   if(MappingUtil.isVPLMControlled(cxt, toObjectBus)) {
		    			   //Toplelevel ref
		    			   fromObjectBus.open(cxt);
		    			   // The from object is removed only when hasMoreMappingRels finds no
		    			   // other relationship of the deleted type.
		    			   if(!hasMoreMappingRels(cxt,fromObjectBus,relationName)){
		    				   fromObjectBus.remove(cxt);
		    			   }
		    		   }		    		   
		    	   }
		       }		           
        }
        
        if (iStartCount != 0) {
            cxt.commit();
        }

        return 0;
    }
    
    
    
    /**
     * Scans the relationships returned by getToRelationship on the object and returns true if any
     * has the given type name. Each match is also marked for update during sync. A null
     * relationName matches nothing and gives false.
     */
    private static boolean hasMoreMappingRels(Context cxt,BusinessObject fromObjectBus,String relationName) throws MatrixException{
    	
    	boolean hasMoreRels=false;
    	
    	fromObjectBus.open(cxt);
    	RelationshipList relVPLMIds = fromObjectBus.getToRelationship(cxt);
    	
    	for(int i = 0 ; i < relVPLMIds.size() ; i++) {
    		Relationship aRel = (Relationship) relVPLMIds.elementAt(i);
    		if(aRel.getTypeName().equals(relationName)){
    			hasMoreRels=true;
    			VPLMxIntegrationUtilities.markForUpdateDuringSync(cxt, aRel);
    			
    		}
    	}
    	
    	return hasMoreRels;
    	
    }
     
}
