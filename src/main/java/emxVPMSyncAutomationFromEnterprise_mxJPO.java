/*
 * Reads the trigger's environment values through MQL, picks one object id to synchronize and
 * passes it, with a depth of 1, to VPLMIntegSyncWithVPLM_mxJPO.execute. The event is skipped when
 * its policy appears in the ignore list. Within a kept event, the id is cleared by the relation
 * type filter, switched to FROMOBJECTID for a "Sequence Order" change, or moved to the next major
 * revision for a Revision event. When the acting user is "User Agent", the context is pushed to a
 * real user for the sync and popped afterwards.
 */
import com.matrixone.apps.domain.util.ContextUtil;
import com.matrixone.apps.domain.util.MqlUtil;
import com.matrixone.vplmintegration.util.VPLMIntegTraceUtil;
import com.matrixone.vplmintegration.util.revisions.VPLMIntegRevisionUtil;

import java.util.Hashtable;

import matrix.db.BusinessObject;
import matrix.db.Context;
import matrix.db.JPO;
import matrix.db.Policy;
import matrix.util.MatrixException;

public class emxVPMSyncAutomationFromEnterprise_mxJPO {
    
    /**
     * Each of these queries is run once through MqlUtil.mqlCommand at the start of mxMain to read
     * a value the trigger placed in the environment.
     */
    private static final String MQL_ENV_OBJECTID = "get env OBJECTID;";
    private static final String MQL_ENV_EVENT = "get env EVENT;";
    private static final String MQL_ENV_ID = "get env ID;";
    private static final String MQL_ENV_POLICY = "get env POLICY;";
    private static final String MQL_ENV_CONNECTION = "get env CONNECTION;";
    private static final String MQL_ENV_RELTYPE = "get env RELTYPE;";
    private static final String MQL_ENV_USER = "get env USER;";
    private static final String MQL_ENV_APPREALUSER = "get env APPREALUSER;";
    private static final String MQL_ENV_OWNER = "get env OWNER;";    
    private static final String MQL_ENV_FROMOBJECTID = "get env FROMOBJECTID;";
    private static final String MQL_ENV_ATTRNAME = "get env ATTRNAME;";


    /**
     * args must hold at least two entries: the ignored policy list first and the relation type
     * filter second. Both are matched by substring through indexOf, not by exact name.
     */
    public int mxMain(Context context, String[] args) throws MatrixException {
        VPLMIntegTraceUtil.trace(context, "###########################################################");
		int result = 0;
		// A null entry becomes "" so the indexOf checks below cannot throw on it.
		String ignorePolicyList = args[0];
        if (ignorePolicyList == null) {
            ignorePolicyList = "";
        }
		String relationTypeFilter = args[1];
        if (relationTypeFilter == null) {
            relationTypeFilter = "";
        }
        
        String objectId = MqlUtil.mqlCommand(context, MQL_ENV_OBJECTID);
        String event = MqlUtil.mqlCommand(context, MQL_ENV_EVENT);
        String eventSubjectId = MqlUtil.mqlCommand(context, MQL_ENV_ID);
        String policy = MqlUtil.mqlCommand(context, MQL_ENV_POLICY);
        String connection = MqlUtil.mqlCommand(context, MQL_ENV_CONNECTION);
        String relType = MqlUtil.mqlCommand(context, MQL_ENV_RELTYPE);
		String applicationUser = MqlUtil.mqlCommand(context, MQL_ENV_USER);
        String applicationActingEndUser = MqlUtil.mqlCommand(context, MQL_ENV_APPREALUSER);
        String owner = MqlUtil.mqlCommand(context, MQL_ENV_OWNER);
        String subjectId = "";
        String subjectIdFrom = MqlUtil.mqlCommand(context, MQL_ENV_FROMOBJECTID);
        String attributeName = MqlUtil.mqlCommand(context, MQL_ENV_ATTRNAME);

        
        
        VPLMIntegTraceUtil.trace(context, "[OBJECTID]:" + objectId);
        VPLMIntegTraceUtil.trace(context, "[EVENT]:" + event);
        VPLMIntegTraceUtil.trace(context, "[ID]:" + eventSubjectId);
        VPLMIntegTraceUtil.trace(context, "[CONNECTION]:" + connection);
        VPLMIntegTraceUtil.trace(context, "[RELTYPE]:" + relType);
        VPLMIntegTraceUtil.trace(context, "[USER]:" + applicationUser);
        VPLMIntegTraceUtil.trace(context, "[APPREALUSER]:" + applicationActingEndUser);
        VPLMIntegTraceUtil.trace(context, "[OWNER]:" + owner);
        
        // A nonempty ID takes precedence, and OBJECTID is used only when ID is empty or null.
        if (eventSubjectId != null && eventSubjectId.length() > 0) {
            subjectId = eventSubjectId;
        } else {
            subjectId = objectId;
        }

		// The policy is read from the object only when neither POLICY nor CONNECTION is set. With
		// CONNECTION set, an empty POLICY stays empty.
		if ((policy == null || policy.length() == 0) && (connection == null || connection.length() == 0)) {
			BusinessObject subjectObject = new BusinessObject(subjectId);
			Policy objectPolicy = subjectObject.getPolicy(context);
			objectPolicy.open(context);
			policy = objectPolicy.getName();
			objectPolicy.close(context);
		}
		
        // Because indexOf of an empty string returns 0, an empty policy always counts as ignored.
        // Substring matching means policy "A" is also ignored when the list is "AB".
        VPLMIntegTraceUtil.trace(context, "[POLICY]:" + policy);        

		// ignore policies on the ignored list
		if (ignorePolicyList.indexOf(policy) == -1) 
		{
		    // ignore relations from the root whose type is not in the relation type filter
		    if (("Connect".equals(event) || "Disconnect".equals(event)) 
		            && "From".equals(connection)
		            && relationTypeFilter.indexOf(relType) == -1) 
		    {			
		        // Clearing the id skips the sync below, while the closing trace still runs.
		        subjectId = "";
		        VPLMIntegTraceUtil.trace(context, "INFO: Event ignored due to relation type filter.");
		    }
		    else if (event.equals("ModifyAttribute") && attributeName.equals("Sequence Order")
		            && subjectIdFrom != null && subjectIdFrom.length() > 0) {
                   // For a "Sequence Order" change, the object at the from end is synced in place
                   // of the event subject.
                   subjectId = subjectIdFrom;
		    }
		    else if (event.equalsIgnoreCase("Revision")) {
		        BusinessObject subjectObj = new BusinessObject(subjectId);
		        subjectObj.open(context);
		        // If no next major revision id comes back (null or empty), the original subject
		        // stays. Otherwise the id is re-read through a new BusinessObject.
		        String objId = VPLMIntegRevisionUtil.getNextMajorRevisionId(context, subjectObj);
		        subjectObj = null; // do not close object
		        subjectId = (objId == null || objId.isEmpty()) ? subjectId : new BusinessObject(objId).getObjectId(context);
		    }
		    
			VPLMIntegTraceUtil.trace(context, "ID TO SYNC:" + subjectId);
			// An empty id here means the relation type filter rejected the event.
			if (subjectId.length() > 0) 
			{
                boolean mustPop = false;
                // When triggered by the User Agent, run the sync as the acting end user (or the owner)
                if ("User Agent".equals(applicationUser)){
                    // If the real user is also "User Agent", the owner becomes the identity the
                    // context is pushed to.
                    if(applicationActingEndUser != null && applicationActingEndUser.length() > 0 && applicationActingEndUser.equals("User Agent")){
                    	applicationActingEndUser = owner;
                    }	
                	ContextUtil.pushContext(context,applicationActingEndUser, null, null);
                    mustPop = true;
                }
	
				// ROOTID and SYNC_DEPTH are packed with JPO.packArgs, and any packing failure is
				// rethrown as a MatrixException.
				Hashtable programArgs = new Hashtable();
				programArgs.put("ROOTID", subjectId);
				programArgs.put("SYNC_DEPTH", "1");
                String[] packedArgs;
                try {
                    packedArgs = JPO.packArgs(programArgs);
                } catch (Exception e) {
                    throw new MatrixException(e);
                }
                try {
	                VPLMIntegSyncWithVPLM_mxJPO.execute(context, packedArgs);
                } finally {
                    // The pop also runs when execute throws, so the pushed context never stays in
                    // place.
                    if(mustPop){
                        ContextUtil.popContext(context);
                    }
                }
			}
		} else {
		    VPLMIntegTraceUtil.trace(context, "INFO: Event ignored due to policy filter.");
		}
		
		VPLMIntegTraceUtil.trace(context, "###########################################################");
		// result is never reassigned, so a run that finishes without an exception returns 0.
		return result;        
    }
}
