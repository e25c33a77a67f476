/*
 * Decides whether a change to an attribute, the name or the description of a business object may
 * go ahead, returning 0 to allow it and 1 to block it. An empty object id is blocked first, and
 * replication sessions are then let through. Parts configured with the PUE ECO sync environment
 * are checked only for isVPMVisible. Otherwise the first related Part Specification reference of
 * type PLMCoreReference decides the result. If it is VPLM controlled, or released while the
 * released check is active, any mapped attribute is blocked with a localized error posted through
 * MQL. With no related reference, only the isVPMVisible check applies.
 */
import com.matrixone.apps.domain.DomainConstants;
import com.matrixone.apps.domain.util.MqlUtil;
import com.matrixone.apps.domain.util.i18nNow;
import com.matrixone.vplmintegration.util.SyncReporter;
import com.matrixone.vplmintegration.util.VPLMxIntegrationUtilities;
import com.matrixone.vplmintegration.util.VPMUtil;
import com.matrixone.vplmintegrationitf.util.IRPCNaming;
import com.matrixone.vplmintegrationitf.util.VPLMIntegrationEnvVariable;

import java.util.List;

import matrix.db.Attribute;
import matrix.db.AttributeList;
import matrix.db.BusinessObject;
import matrix.db.Context;
import matrix.util.MatrixException;
import matrix.util.StringList;

public class VPLMIntegModifyAttributeCheckTrigger_mxJPO {

    /**
     * Checks whether an attribute, the name or the description of an object may be
     * modified when the object is VPLM controlled or released.
     * 
     * @param context
     *            the context for this request
     * @param args
     *            args[0] - object id, args[1] - attribute name, args[2] - event
     * @throws MatrixException
     */

    public int mxMain(Context context, String[] args) throws MatrixException {

        // args must hold at least three entries. args[1] and args[2] are read only after the
        // replication check, so a replication session needs just the id.
        String objectId = args[0];
        String attributeName = null;
        String strMessage = "";

        if (objectId == null || objectId.isEmpty()) {
            // A missing id blocks the event instead of letting it pass.
            return 1;
        }

        // do nothing in replication mode
        if (VPMUtil.isApplicationVPLMSYNC(context)) {
            return 0;
        }

        // We also want to check Name and Description
        attributeName = args[1];
        String event = args[2];
        if ("ChangeName".equals(event)) {
            // Name and description changes are given pseudo-attribute names so that the same
            // mapping checks and messages handle them. For example, ChangeName becomes "$$Name$$",
            // which is later stripped back to "Name" for the localized message.
            attributeName = "$$Name$$";
        } else if ("ModifyDescription".equals(event)) {
            attributeName = "$$Description$$";
        }

        int iReturn = 0;

        // Parts configured with the PUE ECO sync environment only check the VPM visibility
        BusinessObject busPart = new BusinessObject(objectId);
        // In this branch only isVPMVisible can block. Any other attribute returns 0 without
        // looking at the VPLM reference.
        if (VPMUtil.isPartConfiguredWithPUEECOSyncEnv(context, busPart)) {
            if ("isVPMVisible".equals(attributeName)) {
                iReturn = VPLMxIntegrationUtilities.checkModificationVPMVisible(context, objectId, attributeName);
            }
            
            // iReturn is 1 here only when checkModificationVPMVisible returned 1.
            if (iReturn == 1) {
                String nlsAttributeName = i18nNow.getBasicI18NString(attributeName.replace("$$", ""),
                        context.getSession().getLanguage());

                strMessage = SyncReporter.getMessage(context, "emxVPLMSynchroStringResource",
                        "emxVPLMSynchro.Error.isVPLMControlledAttributeInPUEECO", new String[] { nlsAttributeName });

                // The message goes out through the MQL error command, and the return of 1 is what
                // blocks the change.
                MqlUtil.mqlCommand(context, "error $1", new String[] { strMessage });
                return 1;
            }
            return 0;

        }

        // Is VPLM Controlled?
        List<String> reps = VPLMxIntegrationUtilities.getRelatedBusIds(context, objectId,
                DomainConstants.RELATIONSHIP_PART_SPECIFICATION, "from", IRPCNaming.TYPE_PLMCOREREFERENCE);
        // Only the first related reference is examined. An empty or blank id in that slot allows
        // the change.
        if (!reps.isEmpty()) {
            String id = reps.get(0);
            if (null != id && !id.trim().isEmpty()) {
                StringList busSel = new StringList();
                busSel.addElement(IRPCNaming.ATTRIB_PLMREF_V_ISVPLMCONTROLLED);
                BusinessObject boRep = new BusinessObject(id);
                // The reference stays open only while its controlled attribute and release state
                // are read, and it is closed before the decision below.
                boRep.open(context);

                AttributeList alist = boRep.getAttributeValues(context, busSel);
                boolean isReleased = false;
                // Release state counts only while the environment check is active. Otherwise
                // isReleased stays false and only the controlled flag matters.
                if (VPLMIntegrationEnvVariable.isReleasedCheckActive()) {
                    isReleased = VPMUtil.isProductReleased(context, boRep);
                }
                boRep.close(context);

                // If the attribute list does not hold exactly one entry, nothing is blocked and 0
                // is returned.
                if (alist.size() == 1) {
                    Attribute a = (Attribute) alist.elementAt(0);
                    // parseBoolean gives true only for "true" in any letter case, so an empty
                    // value counts as not controlled.
                    boolean isControlled = Boolean.parseBoolean(a.getValue());

                    if (isControlled || isReleased) {
                        // check if attribute is mapped
                        boolean bIsMapped = false;
                        // isVPMVisible always counts as mapped, so it is blocked on every
                        // controlled or released reference. The match here ignores letter case,
                        // unlike the other isVPMVisible checks.
                        if (attributeName.equalsIgnoreCase("isVPMVisible")) {
                            bIsMapped = true;
                        } else {
                            // A type-attribute mapping is tried first, then an extension-attribute
                            // mapping; either one marks the attribute as mapped.
                            bIsMapped = VPLMxIntegrationUtilities.isMapedTypeAttributeModified(context, objectId,
                                    boRep, attributeName);
                            if (!bIsMapped) {
                                bIsMapped = VPLMxIntegrationUtilities.isMappedExtensionAttributeModified(context, objectId,
                                        boRep, attributeName);
                            }
                        }

                        if (bIsMapped) {
                            // When the reference is both controlled and released, the controlled
                            // message is the one shown.
                            if (isControlled) {
                                String nlsAttributeName = i18nNow.getBasicI18NString(
                                        attributeName.replace("$$", ""),
                                        context.getSession().getLanguage());
                                strMessage = SyncReporter.getMessage(context, "emxVPLMSynchroStringResource",
                                        "emxVPLMSynchro.Error.isVPLMControlledAttribute",
                                        new String[] { nlsAttributeName });
                                MqlUtil.mqlCommand(context, "error $1", new String[] { strMessage });
                            } else if (isReleased) {
                                String nlsAttributeName = i18nNow.getBasicI18NString(
                                        attributeName.replace("$$", ""),
                                        context.getSession().getLanguage());
                                strMessage = SyncReporter.getMessage(context, "emxVPLMSynchroStringResource",
                                        "emxVPLMSynchro.Error.isVPLMReleasedAttribute",
                                        new String[] { nlsAttributeName });
                                MqlUtil.mqlCommand(context, "error $1", new String[] { strMessage });
                            }
                            // Every mapped attribute on a controlled or released reference returns
                            // 1, whichever message was posted.
                            return 1;
                        }
                    } else if (!isControlled) {
                        if ("isVPMVisible".equals(attributeName)) {
                            return VPLMxIntegrationUtilities.checkModificationVPMVisible(context, objectId,
                                    attributeName);
                        }
                    }
                }
            }
        } else {
            // no related VPLM reference: only the VPM visibility check applies
            if (attributeName.equals("isVPMVisible")) {
                iReturn = VPLMxIntegrationUtilities.checkModificationVPMVisible(context, objectId, attributeName);
            }
        }

        // Unmapped attributes and all non-isVPMVisible attributes in the branches above end here
        // with 0.
        return iReturn;
    }
}
