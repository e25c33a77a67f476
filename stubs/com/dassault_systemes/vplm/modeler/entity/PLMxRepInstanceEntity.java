// Stand-in for the PLM modeler's rep instance entity: a VPMRepInstance connection, by the PLMID of
// the rep reference it leads to.
package com.dassault_systemes.vplm.modeler.entity;

public class PLMxRepInstanceEntity
{
    private final String repPlmId;

    PLMxRepInstanceEntity(String repPlmId)
    {
        this.repPlmId = repPlmId;
    }

    public String getRepPLMIdentifier()
    {
        return repPlmId;
    }
}
