/*
 * Revises a physical object and synchronizes the new revision with VPM inside one transaction and
 * one PLMCoreModelerSession. execute runs init, createRevision and synchronize in that order.
 * These steps share the context, session, transaction flag, id and sync parameters through
 * instance fields, so init must run first. Before the revision is made, updateStatus applies the
 * change status through the object's VPLM reference. On success, close commits and closes the
 * session. A MatrixException from these steps aborts the transaction this class started and closes
 * the session without committing.
 */
import com.dassault_systemes.vplm.modeler.PLMCoreModelerSession;
import com.dassault_systemes.vplm.modeler.entity.PLMxReferenceEntity;
import com.matrixone.vplmintegration.modeler.PLMxIntegUtilityModeler;
import com.matrixone.vplmintegration.remoteProc.VPMBOMProcSynchronize;
import com.matrixone.vplmintegration.util.SessionUtil;
import com.matrixone.vplmintegration.util.VPLMIntegParamObject;
import com.matrixone.vplmintegration.util.VPLMIntegTraceUtil;
import com.matrixone.vplmintegration.util.VPLMxIntegrationUtilities;
import com.matrixone.vplmintegration.util.VPMUtil;

import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import matrix.db.BusinessObject;
import matrix.db.Context;
import matrix.util.MatrixException;

/**
 * VPLMIntegReviseAndSyncForECORelease class.
 * 
 * Updates the change status of an object, creates a new revision of it and
 * synchronizes that revision with VPM.
 */
public class VPLMIntegReviseAndSyncForECORelease_mxJPO
{
    Context m_context = null;
    PLMCoreModelerSession m_session = null;
    /**
     * Set to false when starting a transaction fails; commit and abort are then skipped.
     */
    boolean m_myTrans = true;
    /**
     * Holds the input id first, then its PLMID if it was converted, then the new revision's id.
     */
    String m_idToSync = null;
    VPLMIntegParamObject m_paramObj = null;

    /**
     * Entry point of the JPO
     * @param context the eMatrix <code>Context</code> object
     * @param args holds the following packed arguments:<br>
     * args[0] - one physical object id for Revision + Synchronization
     */
    
    public int mxMain(Context context, String[] args) throws MatrixException 
    {
    	return execute(context, args);
    }
    
    private void init(Context context, String[] args)throws MatrixException
    {
        m_context = context;

        // Start transaction
        try
        {
        	// If start throws, work goes on without a transaction of its own.
        	m_context.start(true);
        }
        catch (Exception e)
        {
        	m_myTrans = false;
        }

        m_session = SessionUtil.getSession(m_context, null);
        try
        {
        	m_session.openSession();
        }
        catch (Exception e)
        {
            throw new MatrixException("ERROR: Failed to open PLMCoreModelerSession");
        }

        if (args != null && args.length > 0)
        {
            m_idToSync = args[0];

            // convert to PLMID
            if (m_idToSync.indexOf('.') != -1)
            {
                try
                {
                    PLMxIntegUtilityModeler utilityModeler = (PLMxIntegUtilityModeler) m_session.getModeler("com.matrixone.vplmintegration.modeler.PLMxIntegUtilityModeler");
                    List<String> vMatrixUid = Arrays.asList(m_idToSync);
                    String[] retList = utilityModeler.M1IDtoPLMID(vMatrixUid);
                    if ((retList != null) && (retList.length > 0)) {
                        m_idToSync = retList[0];
                    }
                }
                catch (Exception e)
                {
                    throw new MatrixException("ERROR: Failed to convert Matrix object identifier to PLMID");
                }
            }
        }
        // The sync parameters are loaded last in init and are read by updateStatus.
        m_paramObj = VPLMIntegParamObject.getInstance(m_context, "VPLMInteg-SynchParameters", "vplm");
    }

    private void close()throws MatrixException
    {
        if(m_myTrans)
        {
        	// The commit comes before the session is closed with true. A failure while closing
        	// therefore throws after the data has already been committed.
        	m_context.commit();
        }

        try
        {
            m_session.closeSession(true);
        }
        catch(Exception e)
        {
        	e.printStackTrace();
            throw new MatrixException("ERROR: Failed to close PLMCoreModelerSession");
        }
    }

    public int execute(Context context, String[] args)throws MatrixException
    {
    	
    	VPLMIntegTraceUtil.trace(context, "VPLMIntegReviseAndSyncForECORelease.execute");
    	
    	// createRevision opens m_idToSync as a BusinessObject, so that value has to be usable as
    	// an object id after the conversion in init.
        // m_idToSync is replaced by the new revision's id, or null if none was created. With null,
        // synchronize does nothing and returns 0.
        int iSync;
        try
        {
            init(context, args);
            m_idToSync = createRevision(m_idToSync);
            // args is passed only so that synchronize can check it is non-empty; the id comes from
            // m_idToSync.
            iSync = synchronize(m_context, args);
        }
        catch (MatrixException e)
        {
            // When init, revision or sync throws, close() is not reached: the transaction started
            // in init is aborted and the session closed without commit.
            if (m_myTrans)
            {
                m_context.abort();
            }
            m_session.closeSession(false);
            throw e;
        }
        
        close();
        
        VPLMIntegTraceUtil.trace(context, "VPLMIntegReviseAndSyncForECORelease.execute");

        return iSync;
    }

    
    /**
     * Use VPMUtil.createNewVPLMRevision method
     * @param objectIdToSync Matrix id of the object to revise
     * @return Matrix id of the new revision or null
     * @throws MatrixException
     */
    private String createRevision(String objectIdToSync)throws MatrixException
    { 
    	BusinessObject objectRev = new BusinessObject(objectIdToSync);
    	// The object is opened so that its change status can be updated before the new revision is
    	// created from it.
    	objectRev.open(m_context);
    	
    	updateStatus(objectRev);
      

        String strNewRevId = null; 

        try
        {
        Hashtable requestMap = new Hashtable();

        // Only the key of the first entry gives the new revision id. An empty list leaves the id
        // null, which skips synchronization.
        List<Map.Entry<BusinessObject,String>> ls = VPMUtil.createNewVPLMRevision(m_context,
        		m_session,
        		objectRev,
        		null,
        		requestMap,
        		false);

        if(!ls.isEmpty())
        {
            Map.Entry<BusinessObject,String> entry = ls.get(0);
            strNewRevId = entry.getKey().getObjectId(m_context);
        }
        }
        catch(MatrixException e)
        {
            // The trace is written and the exception rethrown, so execute aborts the transaction.
            VPLMIntegTraceUtil.trace(m_context, "ERROR: New revision can not be created. Event blocked by trigger.");
            throw e;
        }

        return strNewRevId;
    }
    
    private void updateStatus(BusinessObject objectRev) throws MatrixException
    {
        // The VPLM reference is loaded from the object, then manageChangeStatus applies the change
        // status using the sync parameters.
        PLMxReferenceEntity vplmRef = VPMUtil.loadVPLMReference(m_context, m_session, objectRev);      
        VPLMxIntegrationUtilities.manageChangeStatus(m_context,
        		m_session,
        		m_paramObj,
        		objectRev,
        		vplmRef);
    }


    private int synchronize(Context context, String[] args) throws MatrixException
    { 
    	VPLMIntegTraceUtil.trace(context, "VPLMIntegReviseAndSyncForECORelease.synchronize");
    	
    	int iSync = 0;
    	
    	// With no new revision (m_idToSync null), nothing is synchronized and 0 is returned.
    	if (args != null && args.length > 0 && m_idToSync != null)
        {
            try
            {
                Object[] idsToSync = new Object[1];
                idsToSync[0] = m_idToSync;
                // The options are fixed: depth 1, no transfer, ODT mode off, an empty resource URL
                // and no detailed report.
                String syncOptions[] = new String[5];
                syncOptions[0] = "SYNC_DEPTH=1";
                syncOptions[1] = "SYNC_AND_TRANSFER=No";
                syncOptions[2] = "ODTMODE=false";
                syncOptions[3] = "RESOURCE_URL=\"\"";
                syncOptions[4] = "DETAILED_REPORT=false";

                Object[] jpoArguments = new Object[3];
                jpoArguments[0] = context;
                jpoArguments[1] = idsToSync;
                jpoArguments[2] = syncOptions;

                VPMBOMProcSynchronize syncProcedure = new VPMBOMProcSynchronize();

                String returnValue = null;

                // jpoResult[0] is read as an Object[] whose first element is the status string. A
                // status starting with "ERROR" becomes an exception.
                Object[] jpoResult = syncProcedure.invoke(jpoArguments);

                if(jpoResult !=null && jpoResult.length > 0)
                {
                    Object[] objArr = (Object[])jpoResult[0];

                    returnValue = (String)objArr[0];

                    VPLMIntegTraceUtil.trace(context, "----------------------------");
                    VPLMIntegTraceUtil.trace(context, returnValue);
                    VPLMIntegTraceUtil.trace(context, "----------------------------");

                    if(returnValue.startsWith("ERROR")) 
                    {
                        throw new MatrixException(returnValue);
                    }
                }
                else
                {
                    throw new MatrixException("ERROR: No results returned from Sync.");
                }
            }
            catch(Exception e)
            {                    
                // Every exception, including the ones thrown just above, is wrapped in a
                // MatrixException so that execute's handler aborts.
                throw new MatrixException(e);
            }
        }
    	
    	VPLMIntegTraceUtil.trace(context, "VPLMIntegReviseAndSyncForECORelease.synchronize");
    	// 0 is the only value returned; failures surface as exceptions.
    	return iSync;

    }
}
