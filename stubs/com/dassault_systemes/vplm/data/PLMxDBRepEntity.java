// Stand-in for the PLM modeler's rep reference entity: a view, by PLMID, of a rep reference in the store.
package com.dassault_systemes.vplm.data;

import com.dassault_systemes.vplm.modeler.entity.PLMxReferenceEntity;

import matrix.db.Context;

public class PLMxDBRepEntity extends PLMxReferenceEntity
{
    public PLMxDBRepEntity(Context context, String plmId)
    {
        super(context, plmId);
    }
}
