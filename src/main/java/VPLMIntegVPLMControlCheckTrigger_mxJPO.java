/*
 * Trigger check that stops changes on an object under VPLM control. It reads the object, event,
 * connection and relationship type from the trigger environment. It returns 1 when no object id is
 * set, and returns 0 at once when VPMUtil.isPartConfiguredWithPUEECOSyncEnv reports true. It also
 * returns 0 without checking when the application is VPLM sync or the BOM_GO_TO_PRODUCTION custom
 * data is true. A blocked case throws a MatrixException with a localized message that names the
 * event and the object's type.
 */
import com.matrixone.apps.domain.util.MqlUtil;
import com.matrixone.vplmintegration.util.MappingUtil;
import com.matrixone.vplmintegration.util.SyncReporter;
import com.matrixone.vplmintegration.util.VPLMIntegParamObject;
import com.matrixone.vplmintegration.util.VPMUtil;

import matrix.db.BusinessObject;
import matrix.db.Context;
import matrix.util.MatrixException;

public class VPLMIntegVPLMControlCheckTrigger_mxJPO
{
    public int mxMain(Context ctx, String[] args) throws MatrixException 
    {        
        // Blocks revision, deletion and disconnection of mapping relationships
        // on VPLM controlled objects
        String sObjectId = MqlUtil.mqlCommand(ctx, "get env OBJECTID;");
        // A missing object id returns 1 rather than 0, before any other check.
        if (sObjectId == null || sObjectId.isEmpty())
        	return 1;
        
      if ( VPMUtil.isPartConfiguredWithPUEECOSyncEnv(ctx, new BusinessObject(sObjectId)) ) return 0;
	    
        if (!VPMUtil.isApplicationVPLMSYNC(ctx) && !isCommandGoToProduction(ctx))
        {
        	
          boolean bIsBlocking = false;
          
          String sEVENT = MqlUtil.mqlCommand(ctx, "get env EVENT;");
          String sCONNECTION = MqlUtil.mqlCommand(ctx, "get env CONNECTION;");
          String sRELTYPE = MqlUtil.mqlCommand(ctx, "get env RELTYPE;");
          String sRELID = MqlUtil.mqlCommand(ctx, "get env RELID;");
          
          BusinessObject mappedObject = new BusinessObject(sObjectId);
          mappedObject.open(ctx,true);
          boolean isMappedObject = MappingUtil.isVPLMControlled(ctx, mappedObject);
          String sErrMsg = "";
          
          // Only a connection side of "From", or an empty one, is examined; a null CONNECTION
          // skips blocking entirely.
          if (isMappedObject && sCONNECTION!=null && (
        		  sCONNECTION.equals("From") || sCONNECTION.isEmpty() ))
          {
          	  // A non-empty RELTYPE or a "From" connection selects the relationship branch; with
          	  // both empty the object events are checked. For example, event Delete with empty
          	  // CONNECTION and RELTYPE is blocked.
          	  if((sRELTYPE != null && !sRELTYPE.isEmpty()) || !sCONNECTION.isEmpty())
        	  {
                    // In the relationship branch, only a Disconnect whose type the synchronization
                    // parameters list as a mapping relation is blocked.
                    if (sRELTYPE != null && sEVENT.equalsIgnoreCase("Disconnect")
                    		&& VPLMIntegParamObject.getInstance(ctx,
                    				"VPLMInteg-SynchParameters","vplm").isMappingRelation(sRELTYPE))
                    {
                      String sEvent = "emxVPLMSynchro.Event.Disconnect";
                      sErrMsg = SyncReporter.getMessage(ctx, "emxVPLMSynchroStringResource", sEvent,new String[]{});
                      bIsBlocking = true;
                    }
          	  }
          	  else
          	  {
          		if (sEVENT.equalsIgnoreCase("Revision"))
          		{
                  String sEvent = "emxVPLMSynchro.Event.Revision";
                  sErrMsg = SyncReporter.getMessage(ctx, "emxVPLMSynchroStringResource", sEvent,new String[]{});
                  bIsBlocking = true;
          		}
          		if (sEVENT.equalsIgnoreCase("Delete"))
          		{
      	            String sEvent = "emxVPLMSynchro.Event.Delete";
      	            sErrMsg = SyncReporter.getMessage(ctx, "emxVPLMSynchroStringResource", sEvent,new String[]{});
      	            bIsBlocking = true;
          		}
          	  }
          }
          
          if (bIsBlocking)
          {
              String sTypeTo = SyncReporter.getTranslatedTypeName(ctx, mappedObject);
              String msg = SyncReporter.getMessage(ctx, "emxVPLMSynchroStringResource", "emxVPLMSynchro.Error.isVPLMControlled" , new String[]{sErrMsg , sTypeTo});
              // The object is closed before the throw here and before the normal return below.
              mappedObject.close(ctx);
              throw new MatrixException(msg);
          }
          mappedObject.close(ctx);
        }

        return 0;
        
    }
    
    static boolean isCommandGoToProduction(Context context)
    {
    	// To avoid checks done in the trigger code
    	boolean bToProd = false;
    	// Only the text "true", in any case, counts; a missing value or any other text yields
    	// false.
    	String sToProd = context.getCustomData( "BOM_GO_TO_PRODUCTION" );
    	if ( sToProd != null ) {
    		bToProd = "true".equalsIgnoreCase(sToProd);
    	}
    	return bToProd;
    }
}
