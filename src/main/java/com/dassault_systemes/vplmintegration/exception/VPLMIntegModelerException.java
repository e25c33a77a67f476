package com.dassault_systemes.vplmintegration.exception;

/**
 * A failure of the integration's work through the PLM modeler.
 */
public class VPLMIntegModelerException extends Exception
{
    /** The error code is not part of the message. */
    public VPLMIntegModelerException(String code, String message)
    {
        // getMessage() returns only the message; the code passed in is kept nowhere.
        super(message);
    }
}
