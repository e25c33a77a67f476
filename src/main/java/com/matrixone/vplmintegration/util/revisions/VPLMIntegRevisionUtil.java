package com.matrixone.vplmintegration.util.revisions;

import com.matrixone.apps.domain.util.MqlUtil;

import matrix.db.BusinessObject;
import matrix.db.Context;
import matrix.util.MatrixException;

/**
 * Revisions of the integration's objects.
 */
public class VPLMIntegRevisionUtil
{
    /** The id of the object's next revision, "" when there is none. */
    public static String getNextMajorRevisionId(Context context, BusinessObject object) throws MatrixException
    {
        // The object id and the selectable are bound as $1 and $2 instead of being joined into the
        // command text.
        return MqlUtil.mqlCommand(context, "print bus $1 select $2 dump", object.getObjectId(), "next.id");
    }
}
