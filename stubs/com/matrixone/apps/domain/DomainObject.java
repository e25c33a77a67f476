// Stand-in for the server's DomainObject: an object with its kind-of check.
package com.matrixone.apps.domain;

import matrix.db.BusinessObject;
import matrix.db.Context;
import matrix.util.MatrixException;

public class DomainObject extends BusinessObject
{
    public DomainObject(String id)
    {
        super(id);
    }

    public static DomainObject newInstance(Context context, String id)
    {
        return new DomainObject(id);
    }

    /** Whether the object's type is the given type or derives from it. */
    public boolean isKindOf(Context context, String type) throws MatrixException
    {
        open(context);
        return context.getStore().isKindOf(getTypeName(), type);
    }
}
