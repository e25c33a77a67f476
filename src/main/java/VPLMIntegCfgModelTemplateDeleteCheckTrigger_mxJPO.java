import com.matrixone.apps.domain.util.MqlUtil;
import com.matrixone.vplmintegration.util.VPLMxIntegConfigUtilities;
import com.matrixone.vplmintegrationitf.util.IRPCNaming;

import java.util.StringTokenizer;

import matrix.db.Context;
import matrix.util.MatrixException;

/**
 * Delete trigger on the Model-to-Expression connection; it runs on the connection, not on the
 * Model.
 */
public class VPLMIntegCfgModelTemplateDeleteCheckTrigger_mxJPO
{
  /**
   * Default constructor.
   */
  public VPLMIntegCfgModelTemplateDeleteCheckTrigger_mxJPO()
  {
    super();
  }

  /**
   * Main method for Trigger.
   * 
   * The method can be used as an Action Trigger on event Delete (Model-To-Expression connection object). 
   * Check if Model that is being deleted has been used as a template in 3DSpace. 
   * If an Instance exists for this Model Object, the deletion operation is prevented.
   * 
   * The calling method is expecting 1 parameter (JPO argument) which can be translated into a java.lang.String
   * and represents the ID of the connection that will be deleted.
   * @param context
   *            the eMatrix Context object
   * @param args
   *            holds the arguments:<br>
   *            - Connection Object ID (not null)
   * @return int - 0 if method succeeded, 1 if error
   * @throws MatrixException
   *             if problem occurred
   */
  public int mxMain(Context context, String[] args) throws MatrixException
  {
    String strConnectionId = args[0];
    // Set when any instance under the variability space points back to this Model's serial.
    boolean bCheckDeletion = false;
    String strModelToSerial = 
      VPLMxIntegConfigUtilities.runMQLCommand(context, "print connection $1 select $2 dump;", strConnectionId, 
        "to.relationship[VPLM Projection].to[" + IRPCNaming.TYPE_PLMCFG_SERIAL + "].id");
    // A Model with no serial can never have been used as a template, so the connection is deleted
    // without further checks.
    if (!strModelToSerial.isEmpty())
    {
      // The from side has a variability space only when the Model belongs to a Product Line.
      String strModelToVS = 
        VPLMxIntegConfigUtilities.runMQLCommand(context, "print connection $1 select $2 dump;", strConnectionId, 
          "from.relationship[VPLM Projection].to[" + IRPCNaming.TYPE_PLMCFG_VARIABILITY_SPACE + "].id");
      if (!strModelToVS.isEmpty())
      { // Model in Product Line
        String strVsToInstance = 
          VPLMxIntegConfigUtilities.runMQLCommand(context, "expand bus $1 relationship $2 dump $3 terse recordsep $4", strModelToVS,
            IRPCNaming.REL_PLMINSTANCE, "%", "&&");
        if (!strVsToInstance.isEmpty())
        {
          // StringTokenizer treats "&&" as a set of single "&" delimiters, so an id holding "&"
          // would be split apart.
          StringTokenizer tokenisedVsToInstance = new StringTokenizer(strVsToInstance, "&&");
          while (tokenisedVsToInstance.hasMoreElements())
          {
            String strTmp = tokenisedVsToInstance.nextToken();
            // Takes the text after the last "%", for example "a%b%ID7" gives "ID7", and compares
            // it with the Model's serial id.
            String strMasterId = strTmp.substring(strTmp.lastIndexOf('%')+1);
            // The loop does not stop at the first match; it keeps scanning, but one match is
            // enough to set the flag.
            if (strModelToSerial.equals(strMasterId))
            { // ERROR: one instance is mirror of model
              bCheckDeletion = true;
            }
          }
        }
      }
      else
      { // Model not in Product Line
        // Outside a Product Line, the from side must itself have a serial for the template check
        // to apply.
        String strModelToSerialTmp = 
          VPLMxIntegConfigUtilities.runMQLCommand(context, "print connection $1 select $2 dump;", strConnectionId, 
            "from.relationship[VPLM Projection].to[" + IRPCNaming.TYPE_PLMCFG_SERIAL + "].id");
        if (!strModelToSerialTmp.isEmpty())
        { // Model is Instance Template
          String strProductLineToVS = 
            VPLMxIntegConfigUtilities.runMQLCommand(context, "print connection $1 select $2 dump;", strConnectionId, 
              "from.relationship[Product Line Models].from.relationship[VPLM Projection].to[" + IRPCNaming.TYPE_PLMCFG_VARIABILITY_SPACE + "].id");
          if (!strProductLineToVS.isEmpty())
          {
            String strVsToInstances = 
              VPLMxIntegConfigUtilities.runMQLCommand(context, "expand bus $1 relationship $2 dump $3 terse recordsep $4;", strProductLineToVS,
                IRPCNaming.REL_PLMINSTANCE, "%", "&&");
            if (!strVsToInstances.isEmpty())
            {
              StringTokenizer tokenisedVsToInstance = new StringTokenizer(strVsToInstances, "&&");
              while (tokenisedVsToInstance.hasMoreElements())
              {
                String strTmp = tokenisedVsToInstance.nextToken();
                String strMasterId = strTmp.substring(strTmp.lastIndexOf('%')+1);
                if (strModelToSerial.equals(strMasterId))
                { // ERROR: one instance is mirror of model
                  bCheckDeletion = true;
                }
              }
            }
          }
        }
      }
      // Only a matching instance blocks deletion; with no match the method falls through and
      // returns 0.
      if (bCheckDeletion == true)
      { // ERROR : stop deletion of Model
        // The message names the Model on the to side of the connection.
        String ModelName = 
          VPLMxIntegConfigUtilities.runMQLCommand(context, "print connection $1 select $2 dump;", strConnectionId, "to.name");
        String[] msgtable = new String[] { ModelName };
        MqlUtil.mqlCommand(context, "error $1", 
          VPLMxIntegConfigUtilities.getErrorMessage(context, "emxVPLMSynchroCfg.ErrorUsr.ModelTemplateDeleteTrigger", msgtable));
        return 1;
      }
    }
    return 0;
  }

}
