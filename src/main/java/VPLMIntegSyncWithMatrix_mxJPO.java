/*
 * Synchronizes one object with VPM. It needs exactly three args: the id, a second entry that is
 * not read, and '&'-separated sync options. An id containing '.' is first converted to a PLMID in
 * a modeler session, and only then is a transaction started. The options are passed to
 * VPMBOMProcSynchronize, and a status starting with "ERROR" is turned into an exception. On
 * success 0 is returned and a transaction started here is committed; on failure that transaction
 * is aborted.
 */
import com.dassault_systemes.vplm.modeler.PLMCoreModelerSession;
import com.matrixone.vplmintegration.modeler.PLMxIntegUtilityModeler;
import com.matrixone.vplmintegration.remoteProc.VPMBOMProcSynchronize;
import com.matrixone.vplmintegration.util.SessionUtil;
import com.matrixone.vplmintegration.util.VPLMIntegTraceUtil;

import java.util.Arrays;
import java.util.List;
import java.util.StringTokenizer;

import matrix.db.Context;
import matrix.util.MatrixException;

/**
 * Synchronizes one object with VPM using the options given as '&'-separated arguments
 */
public class VPLMIntegSyncWithMatrix_mxJPO
{
    public int mxMain(Context context, String[] args)
            throws MatrixException
    {
    	return execute(context, args);
    }
    
    public static int execute(Context context, String[] args)
            throws MatrixException
    {
    	boolean myTrans = false;
    	
    	VPLMIntegTraceUtil.trace(context, "VPLMIntegSyncWithMatrix.execute");
    	
        int iSync = 0;
        
        // Any other number of arguments skips all work and returns 0.
        if(args != null && args.length==3)
        {
            String idToSync = args[0];

            // convert to PLMID
            if (idToSync.indexOf('.') != -1)
            {
            	// Start transaction
            	String[] retList = null;
            	try
            	{
            		// A transaction is started only when the id needs converting. For a PLMID
            		// input myTrans stays false, so the sync runs without a transaction of its own
            		// and commit and abort are skipped.
            		context.start(true);
            		myTrans = true;
            	}
            	catch (Exception e)
            	{
            		myTrans = false;
            	}
            	
                PLMCoreModelerSession session = SessionUtil.getSession(context, null);
                try
                {
                    session.openSession();
                    PLMxIntegUtilityModeler utilityModeler = (PLMxIntegUtilityModeler) session.getModeler("com.matrixone.vplmintegration.modeler.PLMxIntegUtilityModeler");
                    List<String> vMatrixUid = Arrays.asList(idToSync);
                    retList = utilityModeler.M1IDtoPLMID(vMatrixUid);
                    if ((retList != null) && (retList.length > 0)) {
                        // Only the first converted id is used; a null or empty result leaves the
                        // original id.
                        idToSync = retList[0];
                    }
                    // On a conversion failure the transaction started above is aborted and the
                    // session closed without commit.
                    session.closeSession(true);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    if (myTrans)
                    {
                        context.abort();
                    }
                    session.closeSession(false);
                    throw new MatrixException("ERROR: Failed to convert Matrix object identifier to PLMID");
                }
            }
            
            if(idToSync != null)
            {
                try
                {

                    Object[] idsToSync = new Object[1];
                    idsToSync[0] = idToSync;


                    String options = args[2];

                    // For example, "SYNC_DEPTH=1&SYNC_AND_TRANSFER=No&ODTMODE=false" gives three
                    // options. StringTokenizer skips empty pieces, so "a&&b" gives two.
                    StringTokenizer st = new StringTokenizer(options, "&");

                    String[] syncOptions = new String[st.countTokens()];

                    int i=0;
                    while (st.hasMoreTokens())
                    {                 
                        syncOptions[i]=st.nextToken();
                        i++;
                    }


                    Object[] jpoArguments = new Object[3];
                    jpoArguments[0] = context;
                    jpoArguments[1] = idsToSync;
                    jpoArguments[2] = syncOptions;

                    VPMBOMProcSynchronize syncProcedure = new VPMBOMProcSynchronize();

                    String returnValue = null;

                    Object[] jpoResult = syncProcedure.invoke(jpoArguments);

                    if(jpoResult !=null && jpoResult.length > 0)
                    {
                        // jpoResult[0] is read as an Object[] whose first element is the status
                        // string.
                        Object[] objArr = (Object[])jpoResult[0];

                        returnValue = (String)objArr[0];

                        VPLMIntegTraceUtil.trace(context, "----------------------------");
                        VPLMIntegTraceUtil.trace(context, returnValue);
                        VPLMIntegTraceUtil.trace(context, "----------------------------");

                        if(returnValue.startsWith("ERROR")) 
                        {
                            throw new MatrixException(returnValue);
                        }
                        else
                        {
                            iSync = 0;
                        }
                    }
                    else
                    {
                        throw new MatrixException("ERROR: No results returned from Sync.");
                    }
                    
                    // Close transaction
                    if (myTrans)
                    {
                        // The commit happens only after a non-error status.
                        context.commit();
                    }
                }
                catch(Exception e)
                {                    
                    if (myTrans)
                    {
                        context.abort();
                    }
                    // Every failure, including the ERROR status above, is wrapped in a
                    // MatrixException after the abort.
                    throw new MatrixException(e);
                }
            }
        }

        VPLMIntegTraceUtil.trace(context, "VPLMIntegSyncWithMatrix.execute");
        
        return iSync;

    }
}
