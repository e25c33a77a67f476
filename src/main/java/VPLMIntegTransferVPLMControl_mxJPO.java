/*
 * Deletes, or hands VPLM control over, a VPLM reference reached from the business object id in
 * args[0]. That object is used directly when it is a PLMCoreReference kind; otherwise the
 * reference comes from the TOOBJECTID environment value or from the object's mapped VPLM object.
 * Both public methods switch the context to the "vplm" vault and start a transaction unless the
 * application is VPLM sync. They do their work through a PLMCoreModelerSession, commit only a
 * transaction they started, and restore the vault and application in finally. deleteVPMReference
 * removes the reference, its instances and any rep entities that are not VPLM controlled;
 * transferVPMControl first rejects references already under VPLM control and then updates their
 * control state.
 */
import com.dassault_systemes.vplm.data.PLMxDBRepEntity;
import com.dassault_systemes.vplm.modeler.PLMCoreModelerSession;
import com.dassault_systemes.vplm.modeler.entity.PLMxReferenceEntity;
import com.dassault_systemes.vplm.modeler.entity.PLMxRepInstanceEntity;
import com.matrixone.apps.domain.util.MqlUtil;
import com.matrixone.vplmintegration.modeler.PLMxIntegUtilityModeler;
import com.matrixone.vplmintegration.util.MappingUtil;
import com.matrixone.vplmintegration.util.MatrixUtil;
import com.matrixone.vplmintegration.util.SessionUtil;
import com.matrixone.vplmintegration.util.SyncReporter;
import com.matrixone.vplmintegration.util.VPLMIntegParamObject;
import com.matrixone.vplmintegration.util.VPLMIntegTraceUtil;
import com.matrixone.vplmintegration.util.VPLMxIntegDictionaryUtilities;
import com.matrixone.vplmintegration.util.VPLMxIntegrationUtilities;
import com.matrixone.vplmintegration.util.VPMUtil;
import com.matrixone.vplmintegrationitf.util.IRPCNaming;

import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import matrix.db.BusinessObject;
import matrix.db.Context;
import matrix.db.Relationship;
import matrix.db.RelationshipList;
import matrix.util.MatrixException;

/**
 * myTrans is instance state set by either method; each call clears it when it ends, so a call
 * commits or aborts only a transaction that it started itself.
 */
public class VPLMIntegTransferVPLMControl_mxJPO
{
	  private boolean myTrans = false;

	  /**
	   * Expects at least four arguments: the object id in args[0], a possible dotted relationship
	   * value in args[2] and the relationship type in args[3]. Every path that does not throw
	   * returns 0, and errors reach the caller as MatrixException.
	   */
	  public int deleteVPMReference(Context ctx, String[] args) throws MatrixException 
	  {
		    // The vault and application are saved before the reset so the finally block can put
		    // them back.
		    String origVault = ctx.getVault().toString();
        String origApp = ctx.getApplication();
        
        try
        {
        	// The context is reset to the "vplm" vault with the same user and password; a failure
        	// is only printed, so the method goes on in the current vault.
        	ctx.resetContext(ctx.getUser(),ctx.getPassword(),"vplm");
        }
        catch (Exception e)
        {
        	e.printStackTrace();
        }
        
        try
        {
	      // When the application is VPLM sync nothing is deleted and no transaction is started,
	      // but finally still restores the vault.
	      if(!VPMUtil.isApplicationVPLMSYNC(ctx))
	      {
	            try
	            {
	                // If start fails, myTrans stays false, so this call neither commits nor
	                // aborts.
	                ctx.start(true);
	                myTrans = true;
	            }	
	            catch(Exception e)
	            {
	                VPLMIntegTraceUtil.trace(ctx, "WARNING: Unable to start new transaction");
	            }
          
	            String objectId = args[0];
	            BusinessObject refObject = null;
	            String dottedRel = null;
	            String relTypeName = null;
	            boolean bRelTypeIsMappingRel = true;
	            if (args[2].indexOf('.') >= 0) dottedRel = args[2];

	            // When args[3] is exactly the text ${RELTYPE}, relTypeName stays null, the
	            // mapping-relation check is skipped and bRelTypeIsMappingRel stays true.
	            if (!args[3].equals("${RELTYPE}")) 
	            	  relTypeName = args[3];

	            // Trigger environment values are read one by one through MQL "get env"; below,
	            // TOOBJECTID picks the mapped object and USER can suppress the deletion.
	            String RELID = MqlUtil.mqlCommand(ctx, "get env RELID;");
	            String RELTYPE = MqlUtil.mqlCommand(ctx, "get env RELTYPE;");
	            String FROMOBJECTID = MqlUtil.mqlCommand(ctx, "get env FROMOBJECTID;");
	            String TOOBJECTID = MqlUtil.mqlCommand(ctx, "get env TOOBJECTID;");
	            String OBJECTID = MqlUtil.mqlCommand(ctx, "get env OBJECTID;");
	            String ID = MqlUtil.mqlCommand(ctx, "get env ID;");
	            String USER = MqlUtil.mqlCommand(ctx, "get env USER;");
	            String CONNECTION = MqlUtil.mqlCommand(ctx, "get env CONNECTION;");
	            String APPREALUSER = MqlUtil.mqlCommand(ctx, "get env APPREALUSER;");
	            String EVENT = MqlUtil.mqlCommand(ctx, "get env EVENT;");

	            VPLMIntegParamObject paramObj = VPLMIntegParamObject.getInstance(ctx,"VPLMInteg-SynchParameters",
	            		"vplm");

	            if (relTypeName != null)
	            	  bRelTypeIsMappingRel = paramObj.isMappingRelation(relTypeName);

	            // Deletion goes ahead only for a mapping relation type (or no type), a user other
	            // than "User Agent" and a non-empty object id; otherwise control falls through to
	            // the commit with nothing changed.
	            if (bRelTypeIsMappingRel 
	            		&& !"User Agent".equals(USER)
	            		&& objectId!=null && objectId.length()>0
	            		)
	            {
	                  BusinessObject sourceObject = new BusinessObject(objectId);
	                  sourceObject.open(ctx);
	                  if (VPLMxIntegDictionaryUtilities.isKindOf(ctx, sourceObject, IRPCNaming.TYPE_PLMCOREREFERENCE))
	                  {
	                	    refObject = sourceObject;
	                  }
	                  else
	                  {
	                	    // A non-empty TOOBJECTID names the mapped object directly; only when
	                	    // it is empty is the mapping looked up from the source object.
	                	    BusinessObject mappedObjBO = null;

	                	    if(TOOBJECTID != null && !TOOBJECTID.equals(""))
	                	    {
	                	    	mappedObjBO = new BusinessObject(TOOBJECTID);
	                	    }
	                	    else
	                	    {
	                	    	mappedObjBO = MatrixUtil.getMappedVPLMObjectBO(ctx, sourceObject);
	                	    }

	                	    
                		// A mapped object that does not exist leaves refObject null, so the check
                		// below returns 0.
                		if(mappedObjBO != null && mappedObjBO.exists(ctx))
                		{
                			mappedObjBO.open(ctx);
                			
                			// This early return, like the next one, skips the commit; the finally
                			// block aborts the transaction and restores the vault and application.
                			if(!VPLMxIntegDictionaryUtilities.isKindOf(ctx, mappedObjBO, IRPCNaming.TYPE_PLMCOREREFERENCE))
                				return 0;
                			
                			refObject = mappedObjBO;
                		}
                		
                		if(refObject==null)
                			return 0;
                		
                		refObject.open(ctx);
	                  }
	                  
	                  // Check for remaining mapping relationships of this type before deleting
	                  if(hasMoreMappingRels(ctx , refObject , relTypeName) ) {
	                	  // A match posts the message as an MQL warning and then throws, so
	                	  // finally aborts. With relTypeName null no relationship type equals it,
	                	  // so this never blocks.
	                	  String sMsgId = "emxVPLMSynchro.Error.Delete.MoreThanOneMappingRel";
	                	  String msgComplete = SyncReporter.getMessage(ctx, "emxVPLMSynchroStringResource", sMsgId,new String[]{});
	                	  
	                	  MqlUtil.mqlCommand(ctx, "warning $1 ",new String[]{msgComplete});
	                	  throw new MatrixException(msgComplete);
	                  }
	                   
	                  try {
	                	  // The delete right is read as text with "print bus ... select
	                	  // current.access[delete] dump" and compared case-insensitively to TRUE.
	                	  // A reference that lacks the right, or is none of the three kinds
	                	  // listed, is left alone, yet the transaction is still committed.
	                	  String sCanDelete = MqlUtil.mqlCommand(ctx , "print bus $1 select $2 dump" , new String[]{refObject.getObjectId() , "current.access[delete]"});
	                	  if ( sCanDelete.equalsIgnoreCase("TRUE") &&
	                	    (VPLMxIntegDictionaryUtilities.isKindOf(ctx, refObject, IRPCNaming.TYPE_ENOFLD_CORE_REF)
	                		 ||  VPLMxIntegDictionaryUtilities.isKindOf(ctx, refObject, IRPCNaming.TYPE_RFLPLMREQUIREMENT_ABSTRACT_REF)
	                		  || VPLMxIntegDictionaryUtilities.isKindOf(ctx, refObject, IRPCNaming.TYPE_VPMREFERENCE) ) ) {

                			// With no session nothing is deleted.
                			PLMCoreModelerSession cSession = SessionUtil.getSession(ctx,null);
                			if ( cSession != null ) {
                				try { 
                					cSession.openSession();
                				} catch(Exception e) {
                					// This exception is caught by the outer catch below, which
                					// posts its message as a warning and wraps it again.
                					String msgComplete = SyncReporter.getMessage(ctx, "emxVPLMSynchroStringResource", "emxVPLMSynchro.Error.Initialize", new String[]{});
                			      	throw new MatrixException(msgComplete);
                				}

                				PLMxReferenceEntity plmRef = VPMUtil.loadVPLMReference(ctx, cSession , refObject);
                				PLMxReferenceEntity refWithInstances = VPMUtil.loadInstancesForReference(ctx, cSession, plmRef , true);

                				// Rep entities that are not VPLM controlled are collected before
                				// the reference and its instances are deleted. Each is then
                				// reloaded by its PLM identifier and deleted in its own call.
                				PLMxRepInstanceEntity[] refInst = refWithInstances.getRepInstances();
                				Set repEntities = new HashSet( refInst == null ? 0 : refInst.length );
                				// Collect the rep entities that are not VPLM controlled
                				if(refInst != null)
                				{
                					for (PLMxRepInstanceEntity inst : refInst)
                					{
                						PLMxDBRepEntity part = (PLMxDBRepEntity) VPMUtil.loadVPLMEntityFromPLMID(ctx, cSession, 
                								inst.getRepPLMIdentifier(), new String[][]{} );
                						if ( !part.isVPLMControlled() ) {
                							repEntities.add(part);
                						}
                					}
                				}

                				// The same toClean table goes to every delete call, for the
                				// reference and for each collected rep entity.
                				Hashtable toClean = new Hashtable();
                				PLMxIntegUtilityModeler utilModeler = (PLMxIntegUtilityModeler) cSession.getModeler(PLMxIntegUtilityModeler.class.getName());
                				utilModeler.delete(ctx, refWithInstances, toClean );
                				Iterator itEntity = repEntities.iterator();
                				while( itEntity.hasNext() ) {
                					PLMxDBRepEntity part = (PLMxDBRepEntity) itEntity.next();
                					PLMxDBRepEntity partLoaded = (PLMxDBRepEntity) VPMUtil.loadVPLMEntityFromPLMID(ctx, cSession, 
                							part.getPLMIdentifier(), new String[][]{} );
                					utilModeler.delete(ctx, partLoaded, toClean);
                				}
                				// Commit the session
                				VPLMxIntegrationUtilities.manageCommitSession( ctx , cSession );            
                			}
	                	  }
	                  } catch(Exception e){
		                		// Any failure in the access check or the modeler work is printed,
		                		// posted as an MQL warning and rethrown as a MatrixException, and
		                		// finally then aborts the transaction.
		                		e.printStackTrace();
		                		MqlUtil.mqlCommand(ctx, "warning $1",new String[]{e.getMessage()});
		      			        throw new MatrixException(e);
	                	  }
	                  // Reached only when nothing above threw; on an exception the source object
	                  // is not closed here.
	                  sourceObject.close(ctx);                    
	            }
	            if (myTrans)
	                ctx.commit();
	      }
        }
        finally
        {
            // A transaction started here and still active was left by an early return, before
            // anything was written, or by a failure: it is aborted.
            if (myTrans && ctx.isTransactionActive())
                ctx.abort();
            myTrans = false;
            try
            {
            	// Restore failures are only printed, so an exception from the body above still
            	// reaches the caller.
            	ctx.resetContext(ctx.getUser(),ctx.getPassword(),origVault);
            	if(!origApp.equalsIgnoreCase(ctx.getApplication()))
            		ctx.setApplication(origApp);
            }
            catch (Exception e)
            {
            	e.printStackTrace();
            }
        }
	      return 0;
	  }
	  
    
	  /**
	   * Takes the same arguments and follows the same vault and transaction steps as
	   * deleteVPMReference. Here the VPLM-control check runs before the "User Agent" test, so an
	   * already controlled reference is rejected even for that user.
	   */
	  public int transferVPMControl(Context ctx, String[] args) throws MatrixException 
    {
        String origVault = ctx.getVault().toString();
        String origApp = ctx.getApplication();
        
        try
        {
        	ctx.resetContext(ctx.getUser(),ctx.getPassword(),"vplm");
        }
        catch (Exception e)
        {
        	e.printStackTrace();
        }
        
        try
        {
        if(!VPMUtil.isApplicationVPLMSYNC(ctx))
        {
              try
              {
                  ctx.start(true);
                  myTrans = true;
              }  
              catch(Exception e)
              {
                  VPLMIntegTraceUtil.trace(ctx, "WARNING: Unable to start new transaction");
              }

              String objectId = args[0];
              String dottedRel = null;
              String relTypeName = null;
              boolean bRelTypeIsMappingRel = true;
              
              if (args[2].indexOf('.') >= 0) 
            	  dottedRel = args[2];

              if (!args[3].equals("${RELTYPE}")) 
                  relTypeName = args[3];
              
              String RELID = MqlUtil.mqlCommand(ctx, "get env RELID;");
              String RELTYPE = MqlUtil.mqlCommand(ctx, "get env RELTYPE;");
              String FROMOBJECTID = MqlUtil.mqlCommand(ctx, "get env FROMOBJECTID;");
              String TOOBJECTID = MqlUtil.mqlCommand(ctx, "get env TOOBJECTID;");
              String OBJECTID = MqlUtil.mqlCommand(ctx, "get env OBJECTID;");
              String ID = MqlUtil.mqlCommand(ctx, "get env ID;");
              String USER = MqlUtil.mqlCommand(ctx, "get env USER;");
              String CONNECTION = MqlUtil.mqlCommand(ctx, "get env CONNECTION;");
              String APPREALUSER = MqlUtil.mqlCommand(ctx, "get env APPREALUSER;");
              String EVENT = MqlUtil.mqlCommand(ctx, "get env EVENT;");
              
              VPLMIntegParamObject paramObj = VPLMIntegParamObject.getInstance(ctx,"VPLMInteg-SynchParameters", 
            		  "vplm");
              
              if (relTypeName != null)
            	  bRelTypeIsMappingRel = paramObj.isMappingRelation(relTypeName);

              if (bRelTypeIsMappingRel && objectId!=null && objectId.length()>0)
              {
                  BusinessObject sourceObject = new BusinessObject(objectId);
                  sourceObject.open(ctx);
                  
                  // bIsReference is true only when args[0] is the reference itself;
                  // checkControlStatus uses it to decide which object the error message names.
                  boolean bIsReference = false;
                  BusinessObject refObject = null;
                  
                  if (VPLMxIntegDictionaryUtilities.isKindOf(ctx, sourceObject, IRPCNaming.TYPE_PLMCOREREFERENCE))
                  {
                      bIsReference = true;
                      refObject = sourceObject;
                  }
                  else
                  {
                      BusinessObject mappedObjBO = null;
                	    
                      if(TOOBJECTID != null && !TOOBJECTID.equals(""))
                	    {
                	    	mappedObjBO = new BusinessObject(TOOBJECTID);
                	    }
                	    else
                	    {
                	    	mappedObjBO = MatrixUtil.getMappedVPLMObjectBO(ctx, sourceObject);
                	    }

                	    if(mappedObjBO != null && mappedObjBO.exists(ctx))
                	    {
                		    mappedObjBO.open(ctx);

                		    // As in deleteVPMReference, this early return skips the commit and
                		    // finally aborts the transaction.
                		    if(!VPLMxIntegDictionaryUtilities.isKindOf(ctx, mappedObjBO, IRPCNaming.TYPE_PLMCOREREFERENCE))
                			    return 0;

                		    refObject = mappedObjBO;
                	    }
                
                	    if(refObject==null)
                		      return 0;
                	    
                	    refObject.open(ctx);                      
                  }
                  
                  // Raise an error to stop the transfer !! only if the object is already VPM controlled.
                  checkControlStatus(ctx, refObject , sourceObject, EVENT, FROMOBJECTID, RELID, dottedRel, bIsReference);

                  // Nothing to do when the current user is the User Agent
                  if (!USER.equals("User Agent"))
                  {
                        // more than one mapping relationship is not allowed.
                        List<String> mapRels = VPLMxIntegrationUtilities.getRelatedBusIds(ctx, objectId, relTypeName, "to", null);
                        // Counts the related objects on the "to" side of relTypeName from the
                        // source object. For example, two mapping relationships give size 2, so a
                        // warning is posted and the transfer stops.
                        if (mapRels.size() > 1)
                        {
                              String msgComplete = SyncReporter.getMessage(ctx, "emxVPLMSynchroStringResource", "emxVPLMSynchro.Error.Delete.MoreThanOneMappingRel",new String[]{});
                              MqlUtil.mqlCommand(ctx, "warning $1",new String[]{msgComplete});
                              throw new MatrixException(msgComplete);
                        }
                        
                        // With no session the control state is not updated, but the transaction is
                        // still committed below.
                        PLMCoreModelerSession cSession = SessionUtil.getSession(ctx,null);
                        if ( cSession != null ) {
                        	try { 
                        		cSession.openSession();
                        	} catch(Exception e) {  
                        		String msgComplete = SyncReporter.getMessage(ctx, "emxVPLMSynchroStringResource", "emxVPLMSynchro.Error.Initialize", new String[]{});
                        		throw new MatrixException(msgComplete);
                        	}

                        	try {
                        		PLMxReferenceEntity plmRef = VPMUtil.loadVPLMReference(ctx, cSession , refObject);
                        		PLMxReferenceEntity refWithInstances = VPMUtil.loadInstancesForReference(ctx, cSession, plmRef , true);
                        		PLMxIntegUtilityModeler utilModeler = (PLMxIntegUtilityModeler) cSession.getModeler(PLMxIntegUtilityModeler.class.getName());

                        		Hashtable updatedEntities = new Hashtable();
                        		// The reference loaded together with its instances gets its
                        		// control updated, and the modeler session is committed before the
                        		// database transaction is committed at the end.
                        		utilModeler.updateVPLMControl(ctx , paramObj , refWithInstances , true , updatedEntities , true);
                        		// Commit the session
                        		VPLMxIntegrationUtilities.manageCommitSession(ctx , cSession);
                        	} catch(Exception e) {
                        		// Failures are posted as an MQL warning and rethrown wrapped,
                        		// which makes finally abort.
                        		MqlUtil.mqlCommand(ctx, "warning $1",new String[]{e.getMessage()});
                        		throw new MatrixException(e);
                        	}
                        }
                        
                  }
                  // Closed only on the normal path; an exception above leaves the source object
                  // open.
                  sourceObject.close(ctx);
              }
              if (myTrans)
                  ctx.commit();
        }
        }
        finally
        {
            // A transaction started here and still active was left by an early return, before
            // anything was written, or by a failure: it is aborted.
            if (myTrans && ctx.isTransactionActive())
                ctx.abort();
            myTrans = false;
            try
            {
            	// Application is reset only when it differs from the saved one, ignoring case;
            	// failures are printed, not thrown.
            	ctx.resetContext(ctx.getUser(),ctx.getPassword(),origVault);
            	if(!origApp.equalsIgnoreCase(ctx.getApplication()))
            		ctx.setApplication(origApp);
            }
            catch (Exception e)
            {
            	e.printStackTrace();
            }
        }

        return 0;
     }
   
   
   /**
    * Returns silently unless ref is VPLM controlled; otherwise it always throws a MatrixException
    * whose message joins the localized event name with the translated type of a "from" object.
    * When the source is not itself the reference, that object is the source. Otherwise the first
    * non-empty one is used, in order: the FROMOBJECTID value, the from end of the RELID
    * relationship, or the from end of a relationship opened with the dotted args[2] value as its
    * id.
    */
   private static void checkControlStatus(Context ctx , BusinessObject ref , BusinessObject sourceObject , String event , String fromObjects, String relId , String sRelationShipName , boolean bIsRef) throws MatrixException
   {
	   if (MappingUtil.isVPLMControlled(ctx, ref))
	   {
		   String sErrMsg ="";
		   // Localized name of the event
		   sErrMsg = VPLMxIntegrationUtilities.getEventNameNLSString(ctx, event);

		   BusinessObject FROMOBJECTBO = null;
		   if(!bIsRef)
		   {
			   FROMOBJECTBO = sourceObject;
		   }
		   else
		   {
			   if(null != fromObjects && !fromObjects.isEmpty())
			   {
				   FROMOBJECTBO = new BusinessObject(fromObjects);
				   FROMOBJECTBO.open(ctx);
			   }
			   else if(null != relId && !relId.isEmpty())
			   {
				   Relationship rel = new Relationship(relId);
				   rel.open(ctx);
				   
				   FROMOBJECTBO = rel.getFrom();
			   }
			   else if(null != sRelationShipName && !sRelationShipName.isEmpty())
			   {
				   Relationship rel = new Relationship(sRelationShipName);
				   rel.open(ctx);
				   
				   FROMOBJECTBO = rel.getFrom();
			   }
			   
		   }
		   
		   // Built Terminal Message
		   String sTypeFrom= "";
		   // If no from object was found, the message carries an empty type name.
		   if(null !=FROMOBJECTBO)
	       	   sTypeFrom= SyncReporter.getTranslatedTypeName(ctx,FROMOBJECTBO ); 
		   
		   String msgComplete = SyncReporter.getMessage(ctx, "emxVPLMSynchroStringResource", "emxVPLMSynchro.Error.isVPLMControlled",new String[]{sErrMsg , sTypeFrom });
		   throw new MatrixException(msgComplete);
	   }

   }
   
   // Returns true if the object has an incoming relationship of the given type;
   // each such relationship is marked for update during sync
   static boolean hasMoreMappingRels(Context ctx,BusinessObject refObject, String sRelationship)
   throws MatrixException
   { 
	   boolean hasMapping = false;
	   
	   refObject.open(ctx);
       // Every incoming relationship is checked, not just the first: with two of the given type
       // both are marked and true is returned. Types are compared with equals, so a null type
       // matches none.
       RelationshipList relList = refObject.getToRelationship(ctx);
       for (int i=0; i<relList.size(); i++)
       {
           Relationship tmpRel = (Relationship) relList.elementAt(i);
           if (tmpRel.getTypeName().equals(sRelationship))
           {
        	   hasMapping = true;
               
               VPLMxIntegrationUtilities.markForUpdateDuringSync(ctx , tmpRel);
           }
       } 
	   
	   return hasMapping;
   }
}
