package com.matrixone.vplmintegration.util;

import com.matrixone.apps.domain.DomainObject;

import matrix.db.BusinessObject;
import matrix.db.Context;
import matrix.util.MatrixException;

/**
 * Questions on the schema.
 */
public class VPLMxIntegDictionaryUtilities
{
    /** Whether the object's type is the type given or derives from it. */
    public static boolean isKindOf(Context context, BusinessObject object, String type) throws MatrixException
    {
        // Only the object's id is used, so the BusinessObject does not need to be opened first.
        return DomainObject.newInstance(context, object.getObjectId()).isKindOf(context, type);
    }
}
