// Stand-in for the synchronization engine's remote procedure: it synchronizes nothing; it checks
// that the object is in the store and answers a result naming it and the options, which it also
// records as a notice on the context.
package com.matrixone.vplmintegration.remoteProc;

import java.util.Arrays;

import matrix.db.BusinessObject;
import matrix.db.Context;

public class VPMBOMProcSynchronize
{
    /** args: the context, the ids to synchronize, the options; answers { { result } }. */
    public Object[] invoke(Object[] args)
    {
        Context context = (Context) args[0];
        String id = (String) ((Object[]) args[1])[0];
        String result = new BusinessObject(id).exists(context)
            ? "Synchronized " + id + " with " + Arrays.toString((String[]) args[2])
            : "ERROR: " + id + " is not in the store";
        context.getNotices().add("sync: " + result);
        return new Object[] { new Object[] { result } };
    }
}
