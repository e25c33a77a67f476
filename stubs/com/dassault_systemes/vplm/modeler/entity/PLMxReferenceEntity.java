// Stand-in for the PLM modeler's reference entity: a view, by PLMID, of a reference in the store;
// its rep instances are its outgoing VPMRepInstance connections.
package com.dassault_systemes.vplm.modeler.entity;

import java.util.ArrayList;
import java.util.List;

import matrix.db.Context;
import matrix.db.Store;

public class PLMxReferenceEntity
{
    private final Context context;
    private final String plmId;

    public PLMxReferenceEntity(Context context, String plmId)
    {
        this.context = context;
        this.plmId = plmId;
    }

    public String getPLMIdentifier()
    {
        return plmId;
    }

    public boolean isVPLMControlled()
    {
        return Boolean.parseBoolean(context.getStore().object(plmId).attributes.get("V_isVPLMControlled"));
    }

    public PLMxRepInstanceEntity[] getRepInstances()
    {
        Store store = context.getStore();
        Store.Row reference = store.object(plmId);
        List<PLMxRepInstanceEntity> instances = new ArrayList<PLMxRepInstanceEntity>();
        for (Store.Row connection : store.connections(reference))
        {
            if (connection.type.equals("VPMRepInstance") && connection.from.equals(reference.id))
            {
                instances.add(new PLMxRepInstanceEntity(Store.physicalId(store.object(connection.to))));
            }
        }
        return instances.toArray(new PLMxRepInstanceEntity[0]);
    }
}
