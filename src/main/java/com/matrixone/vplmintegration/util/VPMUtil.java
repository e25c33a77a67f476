package com.matrixone.vplmintegration.util;

import java.util.AbstractMap;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import com.dassault_systemes.vplm.data.PLMxDBRepEntity;
import com.dassault_systemes.vplm.modeler.PLMCoreModelerSession;
import com.dassault_systemes.vplm.modeler.entity.PLMxReferenceEntity;
import com.matrixone.apps.domain.DomainConstants;
import com.matrixone.apps.domain.DomainObject;
import com.matrixone.apps.domain.util.MqlUtil;
import com.matrixone.vplmintegrationitf.factory.ECCSyncAbstractionFactory;
import com.matrixone.vplmintegrationitf.util.IRPCNaming;
import com.matrixone.vplmintegrationitf.util.VPLMIntegrationEnvVariable;

import matrix.db.BusinessObject;
import matrix.db.Context;
import matrix.util.MatrixException;

/**
 * The state of the synchronization and of the objects it works on.
 */
public class VPMUtil
{
    /** Whether the context runs the VPLM synchronization (replication) application. */
    public static boolean isApplicationVPLMSYNC(Context context)
    {
        // The match is exact and case sensitive, and a null application gives false.
        return "VPLMSYNC".equals(context.getApplication());
    }

    /** Whether the context runs the VPLM application. */
    public static boolean isApplicationVPLM(Context context)
    {
        return "VPLM".equals(context.getApplication());
    }

    /** Whether a synchronization is writing: the custom data IS_IN_SYNC is "true". */
    public static boolean isSynchronizing(Context context)
    {
        // Only a lower-case "true" counts; "TRUE" or missing custom data gives false.
        return "true".equals(context.getCustomData("IS_IN_SYNC"));
    }

    /** Whether the PUE ECO synchronization is on and the object is a configured part. */
    public static boolean isPartConfiguredWithPUEECOSyncEnv(Context context, BusinessObject object) throws MatrixException
    {
        // The environment check comes first, then the type, then the configuration query.
        return VPLMIntegrationEnvVariable.isEnvirPUEECOSync(context)
            && VPLMxIntegDictionaryUtilities.isKindOf(context, object, DomainConstants.TYPE_PART)
            && ECCSyncAbstractionFactory.getECCSyncAbstraction().isPartConfigured(context,
                DomainObject.newInstance(context, object.getObjectId()));
    }

    /** Whether the VPLM reference is in the state RELEASED. */
    public static boolean isProductReleased(Context context, BusinessObject reference) throws MatrixException
    {
        // Only the state named exactly RELEASED counts.
        return "RELEASED".equals(MqlUtil.mqlCommand(context, "print bus $1 select current dump", reference.getObjectId()));
    }

    /** An ENOST product reference is a VPMReference. */
    public static boolean isENOSTProductReference(Context context, BusinessObject object) throws MatrixException
    {
        return VPLMxIntegDictionaryUtilities.isKindOf(context, object, IRPCNaming.TYPE_VPMREFERENCE);
    }

    /** The entity of the object when it is a PLMCoreReference, else of the reference mapped to it; null when none. */
    public static PLMxReferenceEntity loadVPLMReference(Context context, PLMCoreModelerSession session, BusinessObject object)
        throws MatrixException
    {
        // A reference is used as it is, and any other object goes through its mapping connection.
        BusinessObject reference = VPLMxIntegDictionaryUtilities.isKindOf(context, object, IRPCNaming.TYPE_PLMCOREREFERENCE)
            ? object : MatrixUtil.getMappedVPLMObjectBO(context, object);
        return reference == null ? null
            : new PLMxReferenceEntity(context, MqlUtil.mqlCommand(context, "print bus $1 select physicalid dump", reference.getObjectId()));
    }

    /** The reference with its rep instances, which the entity reads from the database. */
    public static PLMxReferenceEntity loadInstancesForReference(Context context, PLMCoreModelerSession session,
        PLMxReferenceEntity reference, boolean withReps)
    {
        return reference;
    }

    /** The rep reference entity of the PLMID; the attributes to load come with the entity. */
    public static PLMxReferenceEntity loadVPLMEntityFromPLMID(Context context, PLMCoreModelerSession session, String plmId,
        String[][] attributes)
    {
        return new PLMxDBRepEntity(context, plmId);
    }

    /** Revises the object to the revision given, else to its next (a number plus one, or the last letter moved on). */
    public static List<Map.Entry<BusinessObject, String>> createNewVPLMRevision(Context context, PLMCoreModelerSession session,
        BusinessObject object, String revision, Hashtable requestMap, boolean withSync) throws MatrixException
    {
        object.open(context);
        String current = object.getRevision();
        // For example, 9 gives 10, B gives C and AB gives AC. Leading zeros are lost, so 09 gives
        // 10. A digit string beyond int range throws NumberFormatException.
        String next = revision != null ? revision : current.matches("\\d+") ? String.valueOf(Integer.parseInt(current) + 1)
            : current.substring(0, current.length() - 1) + (char) (current.charAt(current.length() - 1) + 1);
        // The new revision is placed in the context's vault.
        BusinessObject newRevision = object.revise(context, next, context.getVault());
        // There is always exactly one entry, the new object with its revision string, and the list
        // cannot be modified.
        return Collections.<Map.Entry<BusinessObject, String>>singletonList(new AbstractMap.SimpleEntry<BusinessObject, String>(newRevision, next));
    }
}
