package com.matrixone.vplmintegration.util;

import com.matrixone.vplmintegrationitf.util.VPLMIntegrationEnvVariable;

import matrix.db.Context;

/**
 * Trace of the integration's programs: off unless VPLMINTEG_TRACE is "true" (an environment
 * variable, or a Java system property of the same name, which overrides it), and then printed to
 * standard output.
 */
public class VPLMIntegTraceUtil
{
    /**
     * The value is read once, when the class loads. Changing the variable later has no effect
     * while the class stays loaded.
     */
    private static final boolean TRACE_ACTIVE = VPLMIntegrationEnvVariable.isSet("VPLMINTEG_TRACE");

    public static boolean isOldTracingActive()
    {
        return TRACE_ACTIVE;
    }

    public static void trace(Context context, String message)
    {
        if (TRACE_ACTIVE)
        {
            System.out.println(message);
        }
    }
}
