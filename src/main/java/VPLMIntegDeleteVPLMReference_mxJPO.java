/*
 * Trigger run outside the VPLM application when a mapping connection or object is deleted. It
 * finds the PLM core reference involved: the deleted object itself, the to object, or the VPLM
 * object mapped to it. It then checks with hasMoreMappingRels whether a relationship of the
 * deleted type still remains. If none remains, it deletes the reference through a PLM modeler
 * session and commits that session. It runs in its own transaction when one can be started,
 * commits before returning, and throws a localized MatrixException when opening the session or
 * deleting fails.
 */
import com.dassault_systemes.vplm.modeler.PLMCoreModelerSession;
import com.matrixone.apps.domain.util.MqlUtil;
import com.matrixone.vplmintegration.modeler.PLMxIntegUtilityModeler;
import com.matrixone.vplmintegration.util.MatrixUtil;
import com.matrixone.vplmintegration.util.SessionUtil;
import com.matrixone.vplmintegration.util.SyncReporter;
import com.matrixone.vplmintegration.util.VPLMIntegParamObject;
import com.matrixone.vplmintegration.util.VPLMIntegTraceUtil;
import com.matrixone.vplmintegration.util.VPLMxIntegDictionaryUtilities;
import com.matrixone.vplmintegration.util.VPLMxIntegrationUtilities;
import com.matrixone.vplmintegration.util.VPMUtil;
import com.matrixone.vplmintegrationitf.util.IRPCNaming;

import java.util.Hashtable;

import matrix.db.BusinessObject;
import matrix.db.Context;
import matrix.db.Relationship;
import matrix.db.RelationshipList;
import matrix.util.MatrixException;

public class VPLMIntegDeleteVPLMReference_mxJPO {

    /** Constructor for VPLMIntegDeleteVPLMReference. */
    public VPLMIntegDeleteVPLMReference_mxJPO() { }

    /**
     * When a mapping connection between a PLM reference and a part is deleted,
     * the PLM reference is deleted too if no other mapping connection remains
     * (not done when running in the VPLM application).
     */
    public int mxMain(Context ctx, String args[]) throws MatrixException {

	final String appName = ctx.getApplication();
        // In the "VPLM" application the whole body is skipped and 0 is returned.
        if(null==appName || !appName.equals("VPLM")){
    	
    		int iStartCount = 0;
    		// iStartCount is set to 1 only when start succeeds, and the commits below depend on
    		// it, so a failed start is only traced.
    		try{
                ctx.start(true);
                iStartCount = 1;
            }catch(Exception e){
                VPLMIntegTraceUtil.trace(ctx,"WARNING: Unable to start new transaction");
            }

            boolean ok = true;

            String to_id       = null;
            String my_object_id = null;
            String relationname = null;

	        MqlUtil.mqlCommand(ctx, "get env RELID;");
	        relationname = MqlUtil.mqlCommand(ctx, "get env RELTYPE;");
	        MqlUtil.mqlCommand(ctx, "get env FROMOBJECTID;");
	        to_id        = MqlUtil.mqlCommand(ctx, "get env TOOBJECTID;");
	        my_object_id = MqlUtil.mqlCommand(ctx, "get env OBJECTID;");
	        MqlUtil.mqlCommand(ctx, "get env ID;");
	        MqlUtil.mqlCommand(ctx, "get env USER;");
	        MqlUtil.mqlCommand(ctx, "get env CONNECTION;");
	        MqlUtil.mqlCommand(ctx, "get env APPREALUSER;");
	        MqlUtil.mqlCommand(ctx, "get env EVENT;");

            //------------------------------------------------
            // OBJECTIVE: delete VPLM reference top level reference
            // starting from
            //  -V6 VPLMReference->connection->V6 Part deletion
            //  -V6 VPLMReference->V6 Part disconnection
            // Case #1: From object is a V6 part (to_id refers to a V6 VPLMReference object)
            // Case #2: To-object is a V6 VPLMReference object (my_object_id refers to a V6 VPLMReference object)
            //------------------------------------------------
            if(null!=relationname){
            	// The relation type must be a mapping relation according to the sync parameters
            	// object; a null type leaves ok true, so processing continues.
            	VPLMIntegParamObject lFiltersObject = VPLMIntegParamObject.getInstance(ctx,"VPLMInteg-SynchParameters","vplm");
            	ok=lFiltersObject.isMappingRelation(relationname);
            }

            // Nothing is done unless the OBJECTID env value is nonempty.
            if(ok && (null!=my_object_id && my_object_id.length()>0)){
                  BusinessObject objectBus = new BusinessObject(my_object_id);
                  objectBus.open(ctx);
                  boolean isPLMCoreReference = VPLMxIntegDictionaryUtilities.isKindOf(ctx,objectBus,IRPCNaming.TYPE_PLMCOREREFERENCE);
                  BusinessObject vplmRefBus = null;
                  // Case where the deleted object is itself a PLM core reference, so it is the
                  // reference to delete.
                  if(isPLMCoreReference){ //we directly deleted the plmreference
                	  vplmRefBus=objectBus;
                  }else{
                     BusinessObject vplmAnchorBus = null;
                     // The anchor is the to object when TOOBJECTID is set; otherwise it is the
                     // VPLM object mapped to the deleted object.
                     if(null!=to_id && !to_id.isEmpty()){
                       vplmAnchorBus = new BusinessObject(to_id);
                     }else{
                       vplmAnchorBus=MatrixUtil.getMappedVPLMObjectBO(ctx,objectBus);
                     }
                     if(null!=vplmAnchorBus && vplmAnchorBus.exists(ctx)){
                         vplmAnchorBus.open(ctx);
                         // An anchor that is not a PLM core reference means there is no reference
                         // to delete, so the method commits and returns 0.
                         if(!(VPLMxIntegDictionaryUtilities.isKindOf(ctx,vplmAnchorBus,IRPCNaming.TYPE_PLMCOREREFERENCE))){
                        	 // this anchor is not an anchor for plmreference so there is nothing to delete
                             if(iStartCount!=0){
                                 ctx.commit();
                             }
                             return(0);
                         }else{//we deleted a plmref
                        	 vplmRefBus = vplmAnchorBus;
                         }

                     }

                     // Reached when no anchor was found or it does not exist; the method commits
                     // and returns 0.
                     if(vplmRefBus == null) {
                        if(iStartCount!=0){
                            ctx.commit();
                        }
                        return(0);
                     }

                     vplmRefBus.open(ctx);
                  }
                   // Deletion proceeds only when hasMoreMappingRels returns false. A null
                   // relationname matches no relationship, so it also leads to deletion.
                   if(!VPLMIntegDeleteVPLMReference_mxJPO.hasMoreMappingRels(ctx,vplmRefBus,relationname)){
                    //if another mapping connection remains, do nothing otherwise we delete the corresponding reference

                    PLMCoreModelerSession session = SessionUtil.getSession(ctx, null);
                    // A null session skips the deletion without error, and the transaction is
                    // still committed below.
                    if (session != null) {
                        try{
                            session.openSession();
                        }catch(Exception e){
                            // A failure to open the session is reported with the Initialize error
                            // message.
                            String[] strArg = {};
                            String txt = SyncReporter.getMessage(ctx,"emxVPLMSynchroStringResource", "emxVPLMSynchro.Error.Initialize",strArg);
                            throw new MatrixException (txt);
                        }

                       try{
                            // The modeler is taken from the session by class name. The reference
                            // is loaded into that session before delete, and manageCommitSession
                            // then commits the session.
                            PLMxIntegUtilityModeler lModeler  = (PLMxIntegUtilityModeler) session.getModeler("com.matrixone.vplmintegration.modeler.PLMxIntegUtilityModeler");
                            Hashtable deletedinfo = new Hashtable();
                            lModeler.delete(ctx,VPMUtil.loadVPLMReference(ctx, session, vplmRefBus),deletedinfo);
                            VPLMxIntegrationUtilities.manageCommitSession(ctx,session);
                       }catch(Exception e){
                           // Any exception from loading, deleting or committing is reported with
                           // the PLM_SecurityDenied message, whatever its cause.
                           String[] strArg = {};
                           String txt = SyncReporter.getMessage(ctx,"emxVPLMSynchroStringResource", "emxVPLMSynchro.Failed.PLM_SecurityDenied",strArg);
                           throw new MatrixException (txt);
                       }
                    }
                 }
                 // Reached only after the reference has been resolved; the early returns above
                 // leave objectBus open.
                 objectBus.close(ctx);
            }

            if(iStartCount!=0){
                ctx.commit();
            }
    	}

        return(0);
    }

     /**
      * Package-visible helper that opens the object and scans the relationships returned by
      * getToRelationship. It returns true if any has the given type name and marks each match for
      * update during sync. A null relationName gives false.
      */
     static boolean hasMoreMappingRels(Context cxt,BusinessObject fromObjectBus,String relationName) throws MatrixException{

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
