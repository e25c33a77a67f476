// Stand-in for the synchronization engine's factory: the engine of the "MATRIX" side.
package com.matrixone.vplmintegration.engine;

import matrix.db.Context;
import matrix.util.MatrixException;

public class VPLMIntegSynchronizeEngineFactory
{
    public static VPLMIntegSynchronizeEngine getSynchronizerEngine(Context context, String side) throws MatrixException
    {
        if (!"MATRIX".equals(side))
        {
            throw new MatrixException("No synchronization engine for " + side);
        }
        return new VPLMIntegSynchronizeEngine();
    }
}
