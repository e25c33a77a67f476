/*
 * Runs one synchronization through an engine from the factory and turns any MatrixException into a
 * result map instead of a thrown error. execute gets the engine, calls initialize with the packed
 * arguments and then execute, and calls finalizeSync afterwards whether the run worked or failed.
 * executeFromODT takes plain "name=value" strings, builds a map from them, packs it and hands it
 * to execute.
 */
import com.matrixone.vplmintegration.engine.VPLMIntegSynchronizeEngine;
import com.matrixone.vplmintegration.engine.VPLMIntegSynchronizeEngineFactory;
import com.matrixone.vplmintegration.util.VPLMIntegTraceUtil;

import java.util.Hashtable;
import java.util.Map;

import matrix.db.Context;
import matrix.db.JPO;
import matrix.util.MatrixException;

public class VPLMIntegSyncWithVPLM_mxJPO {
	
      public static Map execute(Context ctx, String[] args)
      {
            VPLMIntegTraceUtil.trace(ctx, "VPLMIntegSyncWithVPLM.execute");
            Map result = null;
            VPLMIntegSynchronizeEngine synchroEngine = null;
            try  
            { 
                  // The engine kind is chosen by the literal "MATRIX"; initialize must run on the
                  // engine before its execute.
                  synchroEngine = VPLMIntegSynchronizeEngineFactory.getSynchronizerEngine(ctx, "MATRIX");
                  synchroEngine.initialize(ctx, args);
                  result = synchroEngine.execute();
            }
            catch (MatrixException mxException)
            {
                  mxException.printStackTrace();    
                  // A MatrixException turns into a status map with OPERATION_STATUS "false" and
                  // the exception message; any other exception type propagates after the finally
                  // block.
                  result = new Hashtable();
                  result.put("OPERATION_STATUS", "false");
                  result.put("ERROR_MESSAGE", mxException.getMessage());
            }
            finally
            {
            		  try
            		  {
                      // The null check skips cleanup when the factory call itself threw; a failure
                      // during finalizeSync is only traced, so the result computed above is still
                      // returned.
                      if (null != synchroEngine) synchroEngine.finalizeSync();
                  }
                  catch(Exception e)
                  {
                      VPLMIntegTraceUtil.trace(ctx, "ERROR: VPLMIntegSyncWithVPLM.execute - Error setting the Result Message");
                      e.printStackTrace();
                  }
            }
            
            VPLMIntegTraceUtil.trace(ctx, "VPLMIntegSyncWithVPLM.execute");
            return result;
      }
      
      public static Map executeFromODT( Context ctx , String[] args ) {
    	  Map retVal = null;

    	  // With no arguments nothing runs and null is returned.
    	  if ( args.length > 0 ) {
    		  Map inMap = new Hashtable();

    		  for( int i = 0; i < args.length; i++ ) {
    			  String param = args[i];
    			  // Each argument splits at its first '=': "mode=a=b" gives name "mode" and value
    			  // "a=b". A repeated name keeps the last value, and an argument with no '=' makes
    			  // substring throw outside the try.
    			  String paramName = param.substring( 0 , param.indexOf("=") );
    			  String paramValue = param.substring( param.indexOf("=")+1 );
    			  inMap.put(paramName, paramValue);
    		  }

    		  try {
    			  retVal = VPLMIntegSyncWithVPLM_mxJPO.execute( ctx, JPO.packArgs(inMap) );
    		  } catch (Exception e) {
    			  VPLMIntegTraceUtil.trace(ctx, "ERROR: VPLMIntegSyncWithVPLM.execute - Error setting the Result Message");
    			  e.printStackTrace();
    		  }
    	  }

    	  return retVal;		   
      }
}
