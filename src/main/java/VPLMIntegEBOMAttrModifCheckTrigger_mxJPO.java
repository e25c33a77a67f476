/*
 * Checks and adjusts EBOM relationship changes when a relationship trigger fires: each entry point
 * reads the event's environment variables, then either blocks the change by raising an MQL error
 * and returning 1, or resets the relationship attribute isVPMVisible. The instance methods share
 * the fields that initVariables fills, so it must run before they read those fields, and it runs
 * only after the early-return checks pass. Each instance method returns early without opening
 * objects when the sync environment variable contains "true", the application is the VPLM sync
 * one, or the go-to-production flag is set in the context's custom data. checkProductType is
 * static, reads the environment itself, and calls checkForHybridSync only when its own check
 * raised no error.
 */
import com.matrixone.apps.domain.util.MqlUtil;
import com.matrixone.vplmintegration.util.MappingUtil;
import com.matrixone.vplmintegration.util.MatrixUtil;
import com.matrixone.vplmintegration.util.SyncReporter;
import com.matrixone.vplmintegration.util.VPLMIntegParamObject;
import com.matrixone.vplmintegration.util.VPLMIntegTraceUtil;
import com.matrixone.vplmintegration.util.VPLMxIntegDictionaryUtilities;
import com.matrixone.vplmintegration.util.VPLMxIntegrationUtilities;
import com.matrixone.vplmintegration.util.VPMUtil;
import com.matrixone.vplmintegrationitf.util.IRPCNaming;

import java.util.StringTokenizer;

import matrix.db.Attribute;
import matrix.db.AttributeList;
import matrix.db.BusinessObject;
import matrix.db.Context;
import matrix.db.Relationship;
import matrix.db.RelationshipList;
import matrix.util.MatrixException;

public class VPLMIntegEBOMAttrModifCheckTrigger_mxJPO
{
  /**
   * Filled by initVariables from the trigger's environment variables (RELID, RELTYPE,
   * FROMOBJECTID, TOOBJECTID, ATTRNAME, NEWATTRVALUE, USER, EVENT) and from the context's
   * application; they stay null until then.
   */
  private String _sRelId;
  private String _sRelType;
  private String _sFromObjectId;
  private String _sToObjectId;
  private String _sAttrName;
  private String _sAttrNewValue;
  private String _sUser;
  private String _sEventName;
  private String _sApp;
  private String _sSyncEnvVar;

  /**
   * Opened handles on the relationship's ends and on the relationship itself; each is created only
   * when its id read by initVariables is non-null.
   */
  private BusinessObject _fromBO = null;
  private BusinessObject _toBO = null;
  private Relationship _rel = null;

  /**
   * Starts at 0 and is set to 1 only right after an MQL error has been raised; the instance entry
   * points return it as the trigger result.
   */
  private int _status = 0;

  /**
   * Current isVPMVisible attribute values of the child object and of the relationship;
   * setVPMVisible changes _isRelVPMVisible and writes it back through _rel.
   */
  private Attribute _isChildVPMVisible = null;
  private Attribute _isRelVPMVisible = null;

  /**
   * Reads every environment variable of the firing event, opens the from object, the to object and
   * the relationship, and fetches their isVPMVisible values, so later checks work on open objects.
   */
  private void initVariables(Context context)
    throws MatrixException
  {
    _sApp = context.getApplication();

    _sSyncEnvVar = MqlUtil.mqlCommand(context, "get env $1", new String[] { "VPLMInteg-DuringSyncExecution" });

    _sRelId = MqlUtil.mqlCommand(context, "get env RELID;");

    _sRelType = MqlUtil.mqlCommand(context, "get env RELTYPE;");

    _sFromObjectId = MqlUtil.mqlCommand(context, "get env FROMOBJECTID;");

    _sToObjectId = MqlUtil.mqlCommand(context, "get env TOOBJECTID;");

    _sAttrName = MqlUtil.mqlCommand(context, "get env ATTRNAME;");

    _sAttrNewValue = MqlUtil.mqlCommand(context, "get env NEWATTRVALUE;");

    _sUser = MqlUtil.mqlCommand(context, "get env USER;");

    _sEventName = MqlUtil.mqlCommand(context, "get env EVENT;");

    if (_sFromObjectId != null) {
      _fromBO = new BusinessObject(_sFromObjectId);
      _fromBO.open(context);
    }
    if (_sToObjectId != null) {
      _toBO = new BusinessObject(_sToObjectId);
      _toBO.open(context);

      // The child's isVPMVisible is read only when a to object id is present.
      _isChildVPMVisible = _toBO.getAttributeValues(context, "isVPMVisible");
    }

    if (_sRelId != null) {
      _rel = new Relationship(_sRelId);
      _rel.open(context);

      _isRelVPMVisible = _rel.getAttributeValues(context, "isVPMVisible");
    }
    // The trace block runs only when the older tracing mode is active.
    if (VPLMIntegTraceUtil.isOldTracingActive()) {
      VPLMIntegTraceUtil.trace(context, "000000 VPLMIntegEBOMAttrModifCheckTrigger 000000");
      VPLMIntegTraceUtil.trace(context, "sRelId:" + _sRelId);
      VPLMIntegTraceUtil.trace(context, "relType:" + _sRelType);
      VPLMIntegTraceUtil.trace(context, "sEventName:" + _sEventName);

      VPLMIntegTraceUtil.trace(context, "***ISVPMControlled:" + MappingUtil.isVPLMControlled(context, _fromBO));
      VPLMIntegTraceUtil.trace(context, "***isRelVPMVisible:" + _isRelVPMVisible.getValue());
      VPLMIntegTraceUtil.trace(context, "***isChildVPMVisible:" + _isChildVPMVisible.getValue());
      VPLMIntegTraceUtil.trace(context, "***sAttrName:" + _sAttrName);
      VPLMIntegTraceUtil.trace(context, "***sAttrNewValue:" + _sAttrNewValue);
      VPLMIntegTraceUtil.trace(context, "***sUser:" + _sUser);
      VPLMIntegTraceUtil.trace(context, "000000 VPLMIntegEBOMAttrModifCheckTrigger 000000");
    }
  }

  /**
   * this method allow to get if we are in a command GotToProduction
   * 
   * @param context
   *          the matrix context
   * @return true if go to prod
   */
  private static boolean isCommandGoToProduction(Context context) {
    // Defaults to false, so a missing flag never counts as a go-to-production command.
    boolean isCommandGoToProduction = false;
    String goToProd = context.getCustomData("BOM_GO_TO_PRODUCTION");
    if (goToProd != null) {
      // Case is ignored: "TRUE" or "true" gives true, while any other text such as "yes" gives
      // false.
      isCommandGoToProduction = Boolean.TRUE.toString().equalsIgnoreCase(goToProd);
    }
    return isCommandGoToProduction;
  }

  /**
   * this method allow to interdit EBOM attribute modification
   * 
   * @param context
   *          the Matrix Context
   * @param args
   *          no args are needed
   * @return 1 if in error 0 else
   * @throws MatrixException
   *           the MatrixException
   */
  public int mxMain(Context context, String[] args)
    throws MatrixException
  {
    // The value is re-read on every call instead of relying on a field, because the bypass test
    // runs before initVariables.
    _sSyncEnvVar = MqlUtil.mqlCommand(context, "get env $1", new String[] { "VPLMInteg-DuringSyncExecution" });
    // indexOf is case-sensitive, so the bypass fires for a value containing "true" but not for
    // "TRUE".
    if ((_sSyncEnvVar.indexOf(Boolean.TRUE.toString()) != -1) || (VPMUtil.isApplicationVPLMSYNC(context)) || isCommandGoToProduction(context)) {
      VPLMIntegTraceUtil.trace(context, "VPLMIntegEBOMAttrModifCheckTrigger.mxMain _status: " + _status);
      return _status;
    }

    initVariables(context);

    // Parts configured for the PUEECO sync environment return 0 without any relationship check and
    // without changing _status.
    if (VPMUtil.isPartConfiguredWithPUEECOSyncEnv(context, _fromBO)) {
      VPLMIntegTraceUtil.trace(context, "VPLMIntegEBOMAttrModifCheckTrigger.mxMain: from part is configured with PUEECO, no check about relationShip here");
      return 0;
    }

    VPLMIntegParamObject vplmIntegParamObject = VPLMIntegParamObject.getInstance(context, "VPLMInteg-SynchParameters", "vplm");
    String strEvent = "";
    // Only relationships that MappingUtil reports as VPM-controlled are checked at all; for others
    // the status stays 0.
    if (MappingUtil.isRelVPMControlled(context, vplmIntegParamObject, _sRelId)) {
      boolean isDenied = false;
      // Any event other than ModifyAttribute is denied for any user when the relationship's
      // isVPMVisible is "true" in any case; strEvent then stays empty in the message.
      if ((!_sEventName.equalsIgnoreCase("ModifyAttribute")) && (_isRelVPMVisible.getValue().equalsIgnoreCase(Boolean.TRUE.toString()))) {
        isDenied = true;
      } else if ((_sEventName.equalsIgnoreCase("ModifyAttribute")) &&
        ((_isRelVPMVisible.getValue().equalsIgnoreCase(Boolean.TRUE.toString())) || (_sAttrName.equals("isVPMVisible"))) &&
        (!_sUser.equals("User Agent"))) {
        // Reached for a ModifyAttribute event by a user other than "User Agent" when the
        // relationship is VPM-visible or the attribute being changed is isVPMVisible itself; the
        // localized event label fills the message.
        strEvent = SyncReporter.getMessage(context, "emxVPLMSynchro.Event.ModifyAttribute", context.getLocale(), "emxVPLMSynchroStringResource");
        isDenied = true;
      }
      if (isDenied) {
        // The message takes the event label and the from object's name and revision, for example
        // "P-100 A".
        String strMessage = SyncReporter.getMessage(context, "emxVPLMSynchroStringResource", "emxVPLMSynchro.Error.isVPLMControlled", new String[] { strEvent,
          _fromBO.getName() + " " + _fromBO.getRevision() });
        VPLMIntegTraceUtil.trace(context, "[ERROR]" + strMessage);
        // Raising the MQL error carries the message back to the user, and the returned 1 makes the
        // trigger block the change.
        MqlUtil.mqlCommand(context, "error $1", new String[] { strMessage });
        _status = 1;
      }
    }
    VPLMIntegTraceUtil.trace(context, "VPLMIntegEBOMAttrModifCheckTrigger.mxMain _status: " + _status);
    return _status;
  }

  /**
   * this method allow to interdit EBOM attribute modification only for attribute not used to map Syncho Attributes
   * 
   * @param context
   *          the Matrix Context
   * @param args
   *          no args are needed
   * @return 1 if in error 0 else
   * @throws MatrixException
   *           the MatrixException
   */
  public int verifyAttributeModification(Context context, String[] args)
    throws MatrixException
  {
    _sSyncEnvVar = MqlUtil.mqlCommand(context, "get env $1", new String[] { "VPLMInteg-DuringSyncExecution" });
    if ((_sSyncEnvVar.indexOf(Boolean.TRUE.toString()) != -1) || (VPMUtil.isApplicationVPLMSYNC(context)) || isCommandGoToProduction(context)) {
      VPLMIntegTraceUtil.trace(context, "VPLMIntegEBOMAttrModifCheckTrigger.verifyAttributeModification _status: " + _status);
      return _status;
    }

    initVariables(context);

    if (VPMUtil.isPartConfiguredWithPUEECOSyncEnv(context, _fromBO)) {
      VPLMIntegTraceUtil.trace(context, "VPLMIntegEBOMAttrModifCheckTrigger.verifyAttributeModification: part and PUEECOSync envir, no check about relationShip here");
      return 0;
    }

    VPLMIntegParamObject vplmIntegParamObject = VPLMIntegParamObject.getInstance(context, "VPLMInteg-SynchParameters", "vplm");
    String strEvent = "";
    // Only attribute modifications by users other than "User Agent" are checked; other events pass
    // with status 0.
    if ((_sEventName.equalsIgnoreCase("ModifyAttribute")) && (!_sUser.equals("User Agent"))) {
      strEvent = SyncReporter.getMessage(context, "emxVPLMSynchro.Event.ModifyAttribute", context.getLocale(), "emxVPLMSynchroStringResource");
      boolean isDenied = false;

      // The decision on which attribute changes are blocked is made by toDenyAttribModification.
      if (toDenyAttribModification(context, vplmIntegParamObject)) {
        isDenied = true;
      }
      if (isDenied) {
        String strMessage = SyncReporter.getMessage(context, "emxVPLMSynchroStringResource", "emxVPLMSynchro.Error.isVPLMControlled", new String[] { strEvent,
          _fromBO.getName() + " " + _fromBO.getRevision() });
        VPLMIntegTraceUtil.trace(context, "[ERROR]:" + strMessage);
        MqlUtil.mqlCommand(context, "error $1", new String[] { strMessage });
        _status = 1;
      }
    }
    VPLMIntegTraceUtil.trace(context, "VPLMIntegEBOMAttrModifCheckTrigger.verifyAttributeModification _status: " + _status);
    return _status;
  }

  /**
   * Denies a change of isVPMVisible when the from object is VPLM-controlled or the relationship is
   * VPM-controlled; otherwise asks VPLMxIntegrationUtilities whether the changed attribute is a
   * mapped relationship attribute.
   */
  private boolean toDenyAttribModification(Context context, VPLMIntegParamObject vplmIntegParamObject)
    throws MatrixException
  {
    boolean isDenied = false;
    Relationship relationship = null;
    // relationship stays null when _fromBO is already open, so the mapped-attribute check then
    // receives null together with _sRelId.
    BusinessObject fromBO = _fromBO;
    if (null == fromBO) {
      // Fallback for a null from object: the relationship is opened from its id and its from end
      // is used instead.
      relationship = new Relationship(_sRelId);
      relationship.open(context);
      fromBO = relationship.getFrom();
    }

    if (_sAttrName.equals("isVPMVisible")) {
      if (MappingUtil.isVPLMControlled(context, fromBO)) {
        isDenied = true;
      } else if (MappingUtil.isRelVPMControlled(context, vplmIntegParamObject, _sRelId)) {
        isDenied = true;
      }
    }
    // The mapped-attribute lookup runs only when the isVPMVisible rule has not already denied the
    // change.
    if (!isDenied && VPLMxIntegrationUtilities.isMappedRelAttributeModified(context, vplmIntegParamObject, relationship, _sRelId, _sRelType, _sEventName, _sAttrName)) {
      isDenied = true;

    }

    return isDenied;
  }

  /**
   * to set isVPMVisible to false on EBOM
   * 
   * @param context
   *          the Matrix Cotnext
   * @param args
   *          no args are need
   * @return the status
   * @throws MatrixException
   */
  public int setVPMVisible(Context context, String[] args)
    throws MatrixException
  {
    _sSyncEnvVar = MqlUtil.mqlCommand(context, "get env $1", new String[] { "VPLMInteg-DuringSyncExecution" });
    // Same bypass as mxMain, but the go-to-production test is made separately; both paths return
    // the current status unchanged.
    if ((_sSyncEnvVar.indexOf(Boolean.TRUE.toString()) != -1) || (VPMUtil.isApplicationVPLMSYNC(context))) {
      VPLMIntegTraceUtil.trace(context, "VPLMIntegEBOMAttrModifCheckTrigger.setVPMVisible _status: " + _status);
      return _status;
    }
    if (isCommandGoToProduction(context)) {
      VPLMIntegTraceUtil.trace(context, "VPLMIntegEBOMAttrModifCheckTrigger.setVPMVisible _status: " + _status);
      return _status;
    }

    initVariables(context);
    // Without a relationship type in the event there is nothing to compare, so the method just
    // returns the status.
    if ((_sRelType != null) && (_sRelType.length() > 0)) {
      if (VPMUtil.isPartConfiguredWithPUEECOSyncEnv(context, _fromBO)) {
        VPLMIntegTraceUtil.trace(context, "VPLMIntegEBOMAttrModifCheckTrigger.setVPMVisible: from part is configured with PUEECO, no check about relationShip here");
        return 0;
      }

      VPLMIntegParamObject vplmIntegParamObject = VPLMIntegParamObject.getInstance(context, "VPLMInteg-SynchParameters", "vplm");

      boolean isMappingRelation = vplmIntegParamObject.isMappingRelation(_sRelType);

      String navigationRelName = vplmIntegParamObject.getNavigationRelation(context, _fromBO.getTypeName());

      // Acts only on the navigation relationship of the from object's type, and only when that
      // type is not also a mapping relationship.
      if ((_sRelType.equals(navigationRelName)) && (!isMappingRelation)) {
        if (MappingUtil.isVPLMControlled(context, _fromBO)) {
          // IS_IN_SYNC is set only while the attribute update runs and is removed right after it;
          // the application captured in initVariables is then set on the context again.
          context.setCustomData("IS_IN_SYNC", "true");
          // The stored value is the upper-case text "FALSE".
          _isRelVPMVisible.setValue(Boolean.FALSE.toString().toUpperCase());
          AttributeList attributeList = new AttributeList();
          attributeList.addElement(_isRelVPMVisible);
          _rel.setAttributeValues(context, attributeList);
          _rel.update(context);
          context.removeFromCustomData("IS_IN_SYNC");
          context.setApplication(_sApp);
        }
      }
    }

    VPLMIntegTraceUtil.trace(context, "VPLMIntegEBOMAttrModifCheckTrigger.setVPMVisible _status: " + _status);
    return _status;
  }

  /**
   * to set isVPMVisible to false on EBOM
   * 
   * @param context
   *          the Matrix Context
   * @param args
   *          no args are need
   * @return the status
   * @throws MatrixException
   */
  public int setIsVPMVisible(Context context, String[] args)
    throws MatrixException
  {
    // Unlike setVPMVisible, which changes only the firing relationship, this walks every from-side
    // relationship of the from object.
    _sSyncEnvVar = MqlUtil.mqlCommand(context, "get env $1", new String[] { "VPLMInteg-DuringSyncExecution" });

    if ((_sSyncEnvVar.indexOf(Boolean.TRUE.toString()) != -1) || (VPMUtil.isApplicationVPLMSYNC(context))) {
      VPLMIntegTraceUtil.trace(context, "VPLMIntegEBOMAttrModifCheckTrigger.setIsVPMVisible _status: " + _status);
      return _status;
    }
    if (isCommandGoToProduction(context)) {
      VPLMIntegTraceUtil.trace(context, "VPLMIntegEBOMAttrModifCheckTrigger.setIsVPMVisible _status: " + _status);
      return _status;
    }

    initVariables(context);

    if (VPMUtil.isPartConfiguredWithPUEECOSyncEnv(context, _fromBO)) {
      VPLMIntegTraceUtil.trace(context, "VPLMIntegEBOMAttrModifCheckTrigger.setIsVPMVisible: from part is configured with PUEECO, no check about relationShip here");
      return 0;
    }

    if (_sRelType != null) {
      VPLMIntegParamObject vplmIntegParamObject = VPLMIntegParamObject.getInstance(context, "VPLMInteg-SynchParameters", "vplm");
      vplmIntegParamObject.isMappingRelation(_sRelType);
      String navigationRelName = vplmIntegParamObject.getNavigationRelation(context, _fromBO.getTypeName());
      // Resets run only when a navigation relationship is defined for the from type, the to object
      // is a kind of PLM core reference, and the from object is VPLM-controlled.
      if (navigationRelName != null) {
        if (VPLMxIntegDictionaryUtilities.isKindOf(context, _toBO, IRPCNaming.TYPE_PLMCOREREFERENCE)) {
          if (MappingUtil.isVPLMControlled(context, _fromBO)) {
            RelationshipList relList = _fromBO.getFromRelationship(context);

            // Each from-side relationship is opened to read its type; those of the navigation type
            // get isVPMVisible set to "FALSE", and each is closed after the check.
            for (int i = 0; i < relList.size(); i++) {
              Relationship rel = (Relationship) relList.get(i);
              rel.open(context);
              String relType = rel.getTypeName();

              if (relType.equals(navigationRelName)) {
                context.setCustomData("IS_IN_SYNC", "true");

                Attribute attrVPMVisible = rel.getAttributeValues(context, "isVPMVisible");
                attrVPMVisible.setValue(Boolean.FALSE.toString().toUpperCase());

                AttributeList attributeList = new AttributeList();
                attributeList.addElement(attrVPMVisible);
                rel.setAttributeValues(context, attributeList);
                rel.update(context);
                context.removeFromCustomData("IS_IN_SYNC");
                context.setApplication(_sApp);
              }
              rel.close(context);
            }
          }
        }
      }
    }
    VPLMIntegTraceUtil.trace(context, "VPLMIntegEBOMAttrModifCheckTrigger.setIsVPMVisible _status: " + _status);
    return _status;
  }

  /**
   * Blocks a structure change when the first child found through the mapping relationship has
   * V_usage "3DPart"; if that check passes, the hybrid-sync check decides the result.
   */
  public static int checkProductType(Context context, String[] args)
    throws MatrixException
  {
    int sStatus = 0;
    String sSyncEnvVar = MqlUtil.mqlCommand(context, "get env $1", new String[] { "VPLMInteg-DuringSyncExecution" });
    // The whole check is skipped during a sync execution or in the VPLM sync application, and 0 is
    // returned.
    if ((sSyncEnvVar.indexOf(Boolean.TRUE.toString()) == -1) && (!VPMUtil.isApplicationVPLMSYNC(context))) {

      String sFromObjectId = MqlUtil.mqlCommand(context, "get env FROMOBJECTID;");

      BusinessObject fromBO = new BusinessObject(sFromObjectId);
      fromBO.open(context);

      VPLMIntegParamObject vplmIntegParamObject = VPLMIntegParamObject.getInstance(context, "VPLMInteg-SynchParameters", "vplm");
      String sRelNameWhere = vplmIntegParamObject.getMappingRelation(context, fromBO.getTypeName());

      // The result holds one child per line; only the first line is examined.
      String sIndentedChild = VPLMxIntegrationUtilities.getFirstLevelChildAndRelIds(context, sFromObjectId, sRelNameWhere, "from", null, null, IRPCNaming.TYPE_PLMCOREREFERENCE);

      StringTokenizer st = new StringTokenizer(sIndentedChild, "\n");

      if (st.countTokens() > 0) {
        // Name|Revision|RelId|ObjectId|
        String sLine = st.nextToken();

        StringTokenizer st2 = new StringTokenizer(sLine, "|");

        // Each line has the form Name|Revision|RelId|ObjectId|, so three tokens are skipped and
        // the fourth is the child id; for "P1|A|r1|o1|" this gives "o1".
        st2.nextToken();
        st2.nextToken();
        st2.nextToken();

        String sToObjectId = st2.nextToken();

        BusinessObject toBO = new BusinessObject(sToObjectId);
        toBO.open(context);
        Attribute attr = toBO.getAttributeValues(context, IRPCNaming.ATTRIB_PLMENTITY_V_USAGE);
        String sVUsage = attr.getValue();
        toBO.close(context);

        // The comparison ignores case, so "3dpart" is also rejected.
        if (sVUsage.equalsIgnoreCase("3DPart")) {
          String fromBOName = fromBO.getName();
          String fromBORev = fromBO.getRevision();
          String sEvent = MqlUtil.mqlCommand(context, "get env EVENT;");

          String strMessage = SyncReporter.getMessage(context, "emxVPLMSynchroStringResource", "emxVPLMSynchro.Error.3DPartMod", new String[] { sEvent,
            fromBOName + " " + fromBORev });
          VPLMIntegTraceUtil.trace(context, "[ERROR]" + strMessage);
          MqlUtil.mqlCommand(context, "error $1", new String[] { strMessage });
          sStatus = 1;
        }
      }
      fromBO.close(context);

      // Runs only when the 3DPart check raised no error, so at most one error message is raised
      // per call.
      if (sStatus == 0) {
        sStatus = checkForHybridSync(context, args);
      }
    }
    VPLMIntegTraceUtil.trace(context, "VPLMIntegEBOMAttrModifCheckTrigger.checkProductType sStatus: " + sStatus);
    return sStatus;
  }

  /**
   * Raises an error when the from object is connected to a DEC object and the
   * to object is mapped to a VPLM object.
   * 
   * @param context
   *          the Matrix Context
   * @param args
   *          not used
   * @return 1 if in error 0 else
   * @throws MatrixException
   */
  private static int checkForHybridSync(Context context, String[] args)
    throws MatrixException
  {
    int sStatus = 0;
    String sFromObjectId = MqlUtil.mqlCommand(context, "get env FROMOBJECTID;");
    String sToObjectId = MqlUtil.mqlCommand(context, "get env TOOBJECTID;");
    // Only from objects with a connected DEC object are checked; otherwise the method returns 0.
    if (MatrixUtil.getConnectedDECObject(context, sFromObjectId) != null) {
      BusinessObject boVPLMPart = new BusinessObject(sToObjectId);
      BusinessObject boDECInstance = new BusinessObject(sFromObjectId);
      boDECInstance.open(context);
      BusinessObject boMappedVPLMObject = MatrixUtil.getMappedVPLMObjectBO(context, boVPLMPart);
      // An error is raised only when the to object has a mapped VPLM object; the message takes the
      // event, the to object's name and revision, and the from object's name and revision.
      if (boMappedVPLMObject != null) {
        boVPLMPart.open(context);
        String nextTOBOName = boVPLMPart.getName();
        String nextTORevision = boVPLMPart.getRevision();
        String currentFromBOName = boDECInstance.getName();
        String currentFromRevision = boDECInstance.getRevision();

        String sEvent = MqlUtil.mqlCommand(context, "get env EVENT;");

        String strMessage = SyncReporter.getMessage(context, "emxVPLMSynchroStringResource", "emxVPLMSynchro.Error.HybridSyncCheck", new String[] { sEvent,
          nextTOBOName + " " + nextTORevision, currentFromBOName + " " + currentFromRevision });
        VPLMIntegTraceUtil.trace(context, "[ERROR]" + strMessage);
        MqlUtil.mqlCommand(context, "error $1", new String[] { strMessage });
        sStatus = 1;

      }
      boVPLMPart.close(context);
      boDECInstance.close(context);
    }

    return sStatus;
  }
}
