package com.matrixone.vplmintegration.util;

import com.dassault_systemes.vplm.modeler.PLMCoreModelerSession;

import matrix.db.Context;

/**
 * The user's session as the integration sees it.
 */
public class SessionUtil
{
    private static final String VPM_ROLE_PREFIX = "VPLM";

    /** The PLM modeler session of the context, in the context's own security context. */
    public static PLMCoreModelerSession getSession(Context context, String securityContext)
    {
        return PLMCoreModelerSession.getPLMCoreModelerSessionFromContext(context);
    }

    /** The context's role when it is a VPM role, one whose name starts with "VPLM"; none otherwise. */
    public static String[] getVPMRoles(Context context)
    {
        String role = context.getRole();
        // A null role, or one not starting with VPLM (the match is case sensitive), gives an empty
        // array, never null.
        return role != null && role.startsWith(VPM_ROLE_PREFIX) ? new String[] { role } : new String[0];
    }
}
