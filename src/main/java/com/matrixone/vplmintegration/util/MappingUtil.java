package com.matrixone.vplmintegration.util;

import com.matrixone.vplmintegrationitf.util.IRPCNaming;

import matrix.db.BusinessObject;
import matrix.db.Context;
import matrix.db.Relationship;
import matrix.util.MatrixException;

/**
 * Which objects and connections VPLM controls.
 */
public class MappingUtil
{
    /** A PLMCoreReference is VPLM controlled when its V_isVPLMControlled is true; any other object when its mapped reference is. */
    public static boolean isVPLMControlled(Context context, BusinessObject object) throws MatrixException
    {
        if (VPLMxIntegDictionaryUtilities.isKindOf(context, object, IRPCNaming.TYPE_PLMCOREREFERENCE))
        {
            // Boolean.parseBoolean ignores case, so a stored TRUE reads as true; any other value,
            // empty included, reads as false.
            return Boolean.parseBoolean(object.getAttributeValues(context, IRPCNaming.ATTRIB_PLMREF_V_ISVPLMCONTROLLED).getValue());
        }
        BusinessObject reference = MatrixUtil.getMappedVPLMObjectBO(context, object);
        // The recursion goes at most one level, because the mapped object is a PLMCoreReference
        // and is answered by the first branch.
        return reference != null && isVPLMControlled(context, reference);
    }

    /** A connection is VPM controlled when it is the navigation connection of its from object, and that object is VPLM controlled. */
    public static boolean isRelVPMControlled(Context context, VPLMIntegParamObject paramObject, String relId)
        throws MatrixException
    {
        Relationship relationship = new Relationship(relId);
        relationship.open(context);
        BusinessObject from = relationship.getFrom();
        // A from type with no navigation setting gives null, which equals no type name, so the
        // connection is not VPM controlled.
        return relationship.getTypeName().equals(paramObject.getNavigationRelation(context, from.getTypeName()))
            && isVPLMControlled(context, from);
    }
}
