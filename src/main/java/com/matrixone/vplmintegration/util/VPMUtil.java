package com.matrixone.vplmintegration.util;

import com.matrixone.apps.domain.DomainConstants;
import com.matrixone.apps.domain.DomainObject;
import com.matrixone.apps.domain.util.MqlUtil;
import com.matrixone.vplmintegrationitf.factory.ECCSyncAbstractionFactory;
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
        return "true".equals(context.getCustomData("IS_IN_SYNC"));
    }

    /** Whether the PUE ECO synchronization is on and the object is a configured part. */
    public static boolean isPartConfiguredWithPUEECOSyncEnv(Context context, BusinessObject object) throws MatrixException
    {
        return VPLMIntegrationEnvVariable.isEnvirPUEECOSync(context)
            && VPLMxIntegDictionaryUtilities.isKindOf(context, object, DomainConstants.TYPE_PART)
            && ECCSyncAbstractionFactory.getECCSyncAbstraction().isPartConfigured(context,
                DomainObject.newInstance(context, object.getObjectId()));
    }

    /** Whether the VPLM reference is in the state RELEASED. */
    public static boolean isProductReleased(Context context, BusinessObject reference) throws MatrixException
    {
        return "RELEASED".equals(MqlUtil.mqlCommand(context, "print bus $1 select current dump", reference.getObjectId()));
    }
}
