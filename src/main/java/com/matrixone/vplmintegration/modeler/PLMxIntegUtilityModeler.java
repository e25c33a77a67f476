package com.matrixone.vplmintegration.modeler;

import java.util.Hashtable;
import java.util.List;

import com.dassault_systemes.vplm.modeler.PLMCoreModelerSession;
import com.dassault_systemes.vplm.modeler.entity.PLMxReferenceEntity;
import com.dassault_systemes.vplm.modeler.entity.PLMxRepInstanceEntity;
import com.matrixone.apps.domain.util.MqlUtil;
import com.matrixone.vplmintegration.util.VPLMIntegParamObject;
import com.matrixone.vplmintegrationitf.util.IRPCNaming;

import matrix.db.Attribute;
import matrix.db.AttributeList;
import matrix.db.BusinessObject;
import matrix.db.Context;
import matrix.util.MatrixException;

/**
 * The integration's modeler: identifiers, deletion and VPLM control of the VPLM entities. The
 * session creates it.
 */
public class PLMxIntegUtilityModeler
{
    private final PLMCoreModelerSession session;

    public PLMxIntegUtilityModeler(PLMCoreModelerSession session)
    {
        this.session = session;
    }

    /** The PLMID (physical id) of each object id. */
    public String[] M1IDtoPLMID(List<String> ids) throws MatrixException
    {
        // One PLMID per id, in the same order; an empty list gives an empty array.
        String[] plmIds = new String[ids.size()];
        for (int i = 0; i < plmIds.length; i++)
        {
            // The first failing query ends the call with its exception, and no partial array is
            // returned.
            plmIds[i] = MqlUtil.mqlCommand(session.getContext(), "print bus $1 select physicalid dump", ids.get(i));
        }
        return plmIds;
    }

    /** Removes the entity's object from the database; deleted gets its PLMID with the entity. */
    public void delete(Context context, PLMxReferenceEntity entity, Hashtable deleted) throws MatrixException
    {
        // The entity is recorded only after the removal succeeds, so a failed removal leaves
        // deleted unchanged.
        new BusinessObject(entity.getPLMIdentifier()).remove(context);
        deleted.put(entity.getPLMIdentifier(), entity);
    }

    /**
     * Sets V_isVPLMControlled of the reference, and of the reps of its rep instances when withReps;
     * updated gets each PLMID with its new value.
     */
    public void updateVPLMControl(Context context, VPLMIntegParamObject paramObject, PLMxReferenceEntity reference,
        boolean controlled, Hashtable updated, boolean withReps) throws MatrixException
    {
        // The reference is set before its reps, so a failure on a rep leaves the reference and
        // earlier reps already changed and recorded.
        setControlled(context, reference.getPLMIdentifier(), controlled, updated);
        if (withReps)
        {
            for (PLMxRepInstanceEntity instance : reference.getRepInstances())
            {
                setControlled(context, instance.getRepPLMIdentifier(), controlled, updated);
            }
        }
    }

    private static void setControlled(Context context, String plmId, boolean controlled, Hashtable updated) throws MatrixException
    {
        AttributeList attributes = new AttributeList();
        // String.valueOf gives "true" or "false", so the attribute is written as TRUE or FALSE.
        attributes.addElement(new Attribute(IRPCNaming.ATTRIB_PLMREF_V_ISVPLMCONTROLLED, String.valueOf(controlled).toUpperCase()));
        new BusinessObject(plmId).setAttributeValues(context, attributes);
        // A PLMID that appears twice keeps one entry, holding the last value written.
        updated.put(plmId, Boolean.valueOf(controlled));
    }
}
