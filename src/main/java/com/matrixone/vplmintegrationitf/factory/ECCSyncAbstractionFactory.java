package com.matrixone.vplmintegrationitf.factory;

/**
 * Gives the synchronization's view of engineering change control.
 */
public class ECCSyncAbstractionFactory
{
    public static ECCSyncAbstraction getECCSyncAbstraction()
    {
        // Every call builds a new instance; nothing is cached or shared between callers.
        return new ECCSyncAbstraction();
    }
}
