import com.dassault_systemes.vplm.modeler.PLMCoreModelerSession;
import com.dassault_systemes.vplmintegration.exception.VPLMIntegModelerException;
import com.dassault_systemes.vplmintegration.resolvedebom.VPLMIntegResolvedVPLMFactory;

import matrix.db.BusinessObject;
import matrix.db.Context;
import matrix.util.MatrixException;

/**
 * Builds the resolved product structure for one resolver object under the VPLM application. The
 * caller's vault and application are restored afterwards.
 */
public class VPLMIntegGenerateResolvedVPLM_mxJPO
{
  /**
   * This is an instance field that is never reset, so a second call on the same instance may
   * commit or abort a transaction it did not start.
   */
  private boolean myTrans = false;
  
  PLMCoreModelerSession session = null;
  
  /**
   * This is method used to generate Resolved Product.
   * 
   * @param context The Matrix Context
   * @param args The Object ID of the resolver undergoing generation
   * @return 0
   * @throws MatrixException If a transaction cannot be committed or aborted
   * @throws VPLMIntegModelerException If the generation fails
   */
  public int generateResolvedVPLM(Context context, String[] args)
    throws MatrixException,
    VPLMIntegModelerException
  {
    // Set Application Var For Restore after
    String tmpVault = context.getVault().toString();
    String tmpApp = context.getApplication();

    // Create a transaction 
    if ((tmpApp == null) || !tmpApp.equalsIgnoreCase("VPLM")) {
      try {
        context.start(true);
        myTrans = true;
      } catch (Exception e) {
        System.out.println("WARNING: Unable to start new transaction");
      }
    }
    
    // Set Application
    try {
      // Switches to the "vplm" vault and the VPLM application, which the core modeler session is
      // taken from. A failure here leaves the session null and only logs a warning.
      context.resetContext(context.getUser(), context.getPassword(), "vplm", "VPLM");
      
      // open core session
      session = PLMCoreModelerSession.getPLMCoreModelerSessionFromContext(context);
    } catch (Exception e) {
      System.out.println("WARNING: Unable to get core modeler session");
      e.printStackTrace();
    }

    try {
      // Start Trans
      if (!context.isTransactionActive()) {
        myTrans = true;
        context.start(true);
      }
      
      // Get BO context
      String sObjectId = args[0];
      BusinessObject boResolver = new BusinessObject(sObjectId);
      if (boResolver.exists(context)) {
        VPLMIntegResolvedVPLMFactory factory = new VPLMIntegResolvedVPLMFactory();
        factory.initialize(session);
        String rpsId = factory.generateResolvedProductStructure(boResolver, context);
        if (rpsId != null) {
          System.out.println("[VPLMIntegGenerateResolvedVPLM_mxJPO::generateResolvedVPLM] --> Resolved Product Structure generated: " + rpsId);
        }
      }
      
      // Commit
      if (myTrans) {
        context.commit();
      }

    } catch (VPLMIntegModelerException e) {
      e.printStackTrace();
      System.out.println("ERROR : generation aborted due to: " + e.getMessage() );
      if (myTrans) {
        context.abort();
      }
      // Rethrown unchanged after abort. The restore block below runs on any failure too, so the
      // context goes back to the caller's vault and application.
      throw e;
      
    } catch (Exception e) {
      e.printStackTrace();
      System.out.println("ERROR : generation aborted due to: " + e.getMessage());
      if (myTrans) {
        context.abort();
      }
      // Any other failure is reported as a modeler exception with a fixed message; the cause is
      // printed but not chained.
      throw new VPLMIntegModelerException("", "Error while Generating Resolved Product Structure");
    } finally {
      try {
        // Restores the original vault and application. Failures are only printed.
        context.resetContext(context.getUser(), context.getPassword(), tmpVault);
        context.setApplication(tmpApp);

      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    return 0;
  }
}
