// Stand-in for the synchronization engine: it synchronizes nothing; it checks that the root object
// is in the store and answers a result map naming it and the options, which it also records as a
// notice on the context.
package com.matrixone.vplmintegration.engine;

import java.util.Hashtable;
import java.util.Map;

import matrix.db.BusinessObject;
import matrix.db.Context;
import matrix.db.JPO;
import matrix.util.MatrixException;

public class VPLMIntegSynchronizeEngine
{
    private Context context;
    private Map<Object, Object> options;

    /** args: the packed map of options, ROOTID naming the root object. */
    public void initialize(Context context, String[] args) throws MatrixException
    {
        this.context = context;
        try
        {
            options = new Hashtable<Object, Object>((Map<?, ?>) JPO.unpackArgs(args));
        }
        catch (Exception e)
        {
            throw new MatrixException(e);
        }
        Object root = options.get("ROOTID");
        if (root == null || !new BusinessObject((String) root).exists(context))
        {
            throw new MatrixException("ERROR: root " + root + " is not in the store");
        }
    }

    public Map execute()
    {
        Map<Object, Object> result = new Hashtable<Object, Object>(options);
        result.put("OPERATION_STATUS", "true");
        context.getNotices().add("sync: " + result);
        return result;
    }

    public void finalizeSync()
    {
    }
}
