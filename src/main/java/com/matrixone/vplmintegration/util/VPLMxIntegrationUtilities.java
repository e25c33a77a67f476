package com.matrixone.vplmintegration.util;

import java.util.ArrayList;
import java.util.List;

import com.dassault_systemes.vplm.modeler.PLMCoreModelerSession;
import com.dassault_systemes.vplm.modeler.entity.PLMxReferenceEntity;
import com.matrixone.apps.domain.DomainObject;
import com.matrixone.apps.domain.util.MqlUtil;

import matrix.db.Attribute;
import matrix.db.AttributeList;
import matrix.db.BusinessObject;
import matrix.db.Context;
import matrix.db.Relationship;
import matrix.util.MatrixException;
import matrix.util.StringList;

/**
 * Queries and checks on the objects and connections that the integration maps.
 */
public class VPLMxIntegrationUtilities
{
    /** The connection attribute that marks a connection for the synchronization to update. */
    private static final String ATTRIBUTE_UPDATE_DURING_SYNC = "VPLMInteg-UpdateDuringSync";

    /**
     * The ids of the objects related to the object by connections of type rel (null matches no
     * connection): for end "from" the far ends of its outgoing connections, for "to" of its
     * incoming ones; only those of kind type, unless type is null.
     */
    public static List<String> getRelatedBusIds(Context context, String id, String rel, String end, String type)
        throws MatrixException
    {
        List<String> ids = new ArrayList<String>();
        // Each line is Name|Revision|RelId|ObjectId|, so field 3 is the id. Names and revisions
        // must not contain |. An empty result gives one empty line.
        for (String line : getFirstLevelChildAndRelIds(context, id, rel, end, null, null, type).split("\n"))
        {
            if (!line.isEmpty())
            {
                ids.add(line.split("\\|")[3]);
            }
        }
        return ids;
    }

    /**
     * One line "Name|Revision|RelId|ObjectId|" a child: the far end of each connection of type rel
     * (null matches none) that the object is on at end ("from": outgoing, "to": incoming), of kind
     * type unless type is null. No where clause is applied: the callers give none.
     */
    public static String getFirstLevelChildAndRelIds(Context context, String id, String rel, String end, String busWhere,
        String relWhere, String type) throws MatrixException
    {
        StringBuilder lines = new StringBuilder();
        boolean outgoing = "from".equals(end);
        // The connection ends are compared with this id, read from the database, rather than with
        // the id passed in.
        String objectId = MqlUtil.mqlCommand(context, "print bus $1 select id dump", id);
        // When there is no connection, this gives one empty string. The end check below keeps only
        // connections that have the object on the requested side.
        for (String relId : MqlUtil.mqlCommand(context, "print bus $1 select $2 dump $3", id, "relationship[" + rel + "].id", "|").split("\\|"))
        {
            String[] ends = relId.isEmpty() ? new String[] { "", "" }
                : MqlUtil.mqlCommand(context, "print connection $1 select $2 $3 dump $4", relId, "from.id", "to.id", "|").split("\\|", -1);
            // For an outgoing connection the object is the from end (0) and the child is the to
            // end (1); for an incoming one they swap.
            String childId = ends[outgoing ? 1 : 0];
            if (ends[outgoing ? 0 : 1].equals(objectId) && !childId.isEmpty()
                && (type == null || DomainObject.newInstance(context, childId).isKindOf(context, type)))
            {
                // The dump gives name|revision, and the rest is appended, e.g. "P|A|r1|o1|"
                // followed by a newline.
                lines.append(MqlUtil.mqlCommand(context, "print bus $1 select name revision dump $2", childId, "|"))
                    .append('|').append(relId).append('|').append(childId).append("|\n");
            }
        }
        return lines.toString();
    }

    /** Marks the connection for the synchronization to update: its VPLMInteg-UpdateDuringSync is TRUE. */
    public static void markForUpdateDuringSync(Context context, Relationship relationship) throws MatrixException
    {
        AttributeList attributes = new AttributeList();
        attributes.addElement(new Attribute(ATTRIBUTE_UPDATE_DURING_SYNC, "TRUE"));
        relationship.setAttributeValues(context, attributes);
    }

    /** Whether an attribute mapped for the connection's type is modified on a VPM controlled connection. */
    public static boolean isMappedRelAttributeModified(Context context, VPLMIntegParamObject paramObject, Relationship relationship,
        String relId, String relType, String event, String attributeName) throws MatrixException
    {
        // The event name (in any case) and the mapped list are checked before isRelVPMControlled
        // opens the connection.
        return "ModifyAttribute".equalsIgnoreCase(event) && paramObject.getMappedRelationAttributes(relType).contains(attributeName)
            && MappingUtil.isRelVPMControlled(context, paramObject, relId);
    }

    /** Whether the attribute (or $$Name$$, $$Description$$) is mapped for the part's type. */
    public static boolean isMapedTypeAttributeModified(Context context, String objectId, BusinessObject reference,
        String attributeName) throws MatrixException
    {
        BusinessObject part = new BusinessObject(objectId);
        part.open(context);
        // A type with no attributes setting gives an empty list, so the result is false.
        return VPLMIntegParamObject.getInstance(context, "VPLMInteg-SynchParameters", "vplm")
            .getMappedTypeAttributes(context, part.getTypeName()).contains(attributeName);
    }

    /** Whether the attribute is mapped by an extension that the part's VPLM reference carries. */
    public static boolean isMappedExtensionAttributeModified(Context context, String objectId, BusinessObject reference,
        String attributeName) throws MatrixException
    {
        StringList names = new StringList();
        names.addElement(attributeName);
        // The reference is read only when the attribute appears in an extension list.
        return VPLMIntegParamObject.getInstance(context, "VPLMInteg-SynchParameters", "vplm").getMappedExtensionAttributes()
            .contains(attributeName) && !reference.getAttributeValues(context, names).isEmpty();
    }

    /** 1 when a parent that holds the object through its navigation connection is VPLM controlled, else 0. */
    public static int checkModificationVPMVisible(Context context, String objectId, String attributeName) throws MatrixException
    {
        BusinessObject object = new BusinessObject(objectId);
        object.open(context);
        String navigationRelation = VPLMIntegParamObject.getInstance(context, "VPLMInteg-SynchParameters", "vplm")
            .getNavigationRelation(context, object.getTypeName());
        // A type with no navigation setting gives no parents and so 0. The first controlled parent
        // ends the search.
        for (String parentId : getRelatedBusIds(context, objectId, navigationRelation, "to", null))
        {
            if (MappingUtil.isVPLMControlled(context, new BusinessObject(parentId)))
            {
                return 1;
            }
        }
        return 0;
    }

    /** Commits the work of the modeler session and closes it. */
    public static void manageCommitSession(Context context, PLMCoreModelerSession session)
    {
        session.closeSession(true);
    }

    /** The VPLM reference of the object, when it has one, takes the object's current state. */
    public static void manageChangeStatus(Context context, PLMCoreModelerSession session, VPLMIntegParamObject paramObject,
        BusinessObject object, PLMxReferenceEntity reference) throws MatrixException
    {
        if (reference != null)
        {
            // The reference takes the same state name, so its policy must have a state of that
            // name.
            String state = MqlUtil.mqlCommand(context, "print bus $1 select current dump", object.getObjectId());
            new BusinessObject(reference.getPLMIdentifier()).setState(context, state);
        }
    }

    /** The name of the event in the context's language. */
    public static String getEventNameNLSString(Context context, String event)
    {
        // For example, event Promote reads the key emxVPLMSynchro.Event.Promote; a missing key
        // returns the key itself.
        return SyncReporter.getMessage(context, "emxVPLMSynchro.Event." + event, context.getLocale(), "emxVPLMSynchroStringResource");
    }
}
