package com.matrixone.vplmintegrationitf.factory;

import com.matrixone.apps.domain.DomainObject;

import matrix.db.Context;
import matrix.util.MatrixException;

/**
 * Engineering change control as the synchronization sees it.
 */
public class ECCSyncAbstraction
{
    private static final String POLICY_CONFIGURED_PART = "Configured Part";

    /** A part is configured when its policy is "Configured Part". */
    public boolean isPartConfigured(Context context, DomainObject part) throws MatrixException
    {
        // The constant is the receiver of equals, so a null policy name gives false rather than a
        // NullPointerException.
        return POLICY_CONFIGURED_PART.equals(part.getPolicy(context).getName());
    }
}
