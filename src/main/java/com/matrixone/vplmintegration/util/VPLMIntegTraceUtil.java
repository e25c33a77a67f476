package com.matrixone.vplmintegration.util;

import matrix.db.Context;

/**
 * Trace of the integration's programs: off unless the environment variable VPLMINTEG_TRACE is
 * "true", and then printed to standard output.
 */
public class VPLMIntegTraceUtil
{
    private static final boolean TRACE_ACTIVE = "true".equals(System.getenv("VPLMINTEG_TRACE"));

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
