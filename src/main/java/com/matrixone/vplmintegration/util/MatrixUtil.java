package com.matrixone.vplmintegration.util;

import java.util.List;

import com.matrixone.apps.domain.DomainConstants;
import com.matrixone.vplmintegrationitf.util.IRPCNaming;

import matrix.db.BusinessObject;
import matrix.db.Context;
import matrix.util.MatrixException;

/**
 * How the application's objects are connected to VPLM references and to design (DEC) objects.
 */
public class MatrixUtil
{
    /** The base type of the design objects that a part holds as specifications. */
    private static final String TYPE_DEC_OBJECT = "CAD Model";

    /** The VPLM reference mapped to the object: the far end of its outgoing mapping connection that is a PLMCoreReference, or null. */
    public static BusinessObject getMappedVPLMObjectBO(Context context, BusinessObject object) throws MatrixException
    {
        object.open(context);
        // The settings are read from the resource again on every call.
        String mappingRelation = VPLMIntegParamObject.getInstance(context, "VPLMInteg-SynchParameters", "vplm")
            .getMappingRelation(context, object.getTypeName());
        // A type with no mapping setting gives a null connection type, which matches no
        // connection, so the result is null.
        List<String> ids = VPLMxIntegrationUtilities.getRelatedBusIds(context, object.getObjectId(), mappingRelation, "from",
            IRPCNaming.TYPE_PLMCOREREFERENCE);
        // When several references are mapped, only the first one found is used.
        return ids.isEmpty() ? null : new BusinessObject(ids.get(0));
    }

    /** The design object that the object holds as a Part Specification, null when it has none. */
    public static BusinessObject getConnectedDECObject(Context context, String objectId) throws MatrixException
    {
        // Only design objects of kind CAD Model count; the first one found is returned.
        List<String> ids = VPLMxIntegrationUtilities.getRelatedBusIds(context, objectId,
            DomainConstants.RELATIONSHIP_PART_SPECIFICATION, "from", TYPE_DEC_OBJECT);
        return ids.isEmpty() ? null : new BusinessObject(ids.get(0));
    }

    public static boolean isConnectedToDECObject(Context context, String objectId) throws MatrixException
    {
        return getConnectedDECObject(context, objectId) != null;
    }

    /** Whether the object is mapped to a VPLM reference. */
    public static boolean isConnectedToVPMObject(Context context, String objectId) throws MatrixException
    {
        // getMappedVPLMObjectBO opens the object itself, because it needs the object's type.
        return getMappedVPLMObjectBO(context, new BusinessObject(objectId)) != null;
    }

    /** Whether a part that holds the object as a Part Specification is mapped to a VPLM reference. */
    public static boolean isChildConnectedToVPMObject(Context context, String objectId) throws MatrixException
    {
        // Incoming Part Specification connections lead to the parts that hold the object. The
        // first mapped part ends the search, and no connection gives false.
        for (String parentId : VPLMxIntegrationUtilities.getRelatedBusIds(context, objectId,
            DomainConstants.RELATIONSHIP_PART_SPECIFICATION, "to", null))
        {
            if (isConnectedToVPMObject(context, parentId))
            {
                return true;
            }
        }
        return false;
    }
}
