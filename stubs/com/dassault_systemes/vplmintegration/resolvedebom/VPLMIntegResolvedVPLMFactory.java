// Stand-in for the resolved product structure generator: it generates nothing; it checks that the
// resolver is in the store and answers the id of the structure it would generate for it.
package com.dassault_systemes.vplmintegration.resolvedebom;

import com.dassault_systemes.vplm.modeler.PLMCoreModelerSession;
import com.dassault_systemes.vplmintegration.exception.VPLMIntegModelerException;

import matrix.db.BusinessObject;
import matrix.db.Context;

public class VPLMIntegResolvedVPLMFactory
{
    public void initialize(PLMCoreModelerSession session)
    {
    }

    public String generateResolvedProductStructure(BusinessObject resolver, Context context) throws VPLMIntegModelerException
    {
        if (!resolver.exists(context))
        {
            throw new VPLMIntegModelerException("", "Resolver " + resolver.getObjectId() + " is not in the store");
        }
        return "resolved-" + resolver.getObjectId();
    }
}
