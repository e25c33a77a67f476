package com.matrixone.vplmintegrationitf.util;

/**
 * Constants of the integration.
 */
public interface VPLMIntegrationConstants
{
    /** Keys of emxVPLMSynchroStringResource. */
    interface NlsKey
    {
        /**
         * This is a lookup key into the string resource, not the message text itself.
         */
        String CFG_ERR_MQL_COMMAND = "emxVPLMSynchroCfg.Error.MQLCommand";
    }
}
