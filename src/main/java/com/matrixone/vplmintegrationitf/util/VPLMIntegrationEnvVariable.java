package com.matrixone.vplmintegrationitf.util;

import matrix.db.Context;

/**
 * Settings of the server's environment, each off unless set to "true": an environment variable,
 * or a Java system property of the same name, which overrides it.
 */
public class VPLMIntegrationEnvVariable
{
    /** Whether parts are synchronized by the PUE ECO synchronization (VPLMINTEG_PUEECO_SYNC). */
    public static boolean isEnvirPUEECOSync(Context context)
    {
        return isSet("VPLMINTEG_PUEECO_SYNC");
    }

    /** Whether a released VPLM reference locks its part's mapped attributes (VPLMINTEG_RELEASED_CHECK). */
    public static boolean isReleasedCheckActive()
    {
        return isSet("VPLMINTEG_RELEASED_CHECK");
    }

    /** Whether the setting is "true". */
    public static boolean isSet(String name)
    {
        // A set property wins even when it is not "true". The match ignores case, and a value
        // missing on both sides (null) counts as off.
        return "true".equalsIgnoreCase(System.getProperty(name, System.getenv(name)));
    }
}
