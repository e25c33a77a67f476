package com.matrixone.vplmintegration.util;

import java.util.ArrayList;
import java.util.List;

import com.matrixone.apps.domain.DomainObject;
import com.matrixone.apps.domain.util.MqlUtil;

import matrix.db.Context;
import matrix.util.MatrixException;

/**
 * Queries and checks on the objects and connections that the integration maps.
 */
public class VPLMxIntegrationUtilities
{
    /**
     * The ids of the objects related to the object by connections of type rel (null matches no
     * connection): for end "from" the far ends of its outgoing connections, for "to" of its
     * incoming ones; only those of kind type, unless type is null.
     */
    public static List<String> getRelatedBusIds(Context context, String id, String rel, String end, String type)
        throws MatrixException
    {
        List<String> ids = new ArrayList<String>();
        String direction = "from".equals(end) ? "to" : "from";
        String records = MqlUtil.mqlCommand(context, "expand bus $1 relationship $2 dump $3 terse recordsep $4", id, rel, "|", "\n");
        for (String record : records.split("\n"))
        {
            String[] fields = record.split("\\|");
            if (fields.length == 4 && fields[2].equals(direction)
                && (type == null || DomainObject.newInstance(context, fields[3]).isKindOf(context, type)))
            {
                ids.add(fields[3]);
            }
        }
        return ids;
    }
}
