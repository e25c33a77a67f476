/*
 * Holds, as interface constants, the VPLM schema names that the integration's programs use as
 * strings: reference, serial, variability and inclusion-rule types, the PLMInstance relationship,
 * and three attributes.
 */
package com.matrixone.vplmintegrationitf.util;

/**
 * Schema names of the VPLM side that the programs use.
 */
public interface IRPCNaming
{
    String TYPE_PLMCOREREFERENCE = "PLMCoreReference";
    String TYPE_VPMREFERENCE = "VPMReference";
    String TYPE_ENOFLD_CORE_REF = "ENOFLDCoreRef";
    String TYPE_RFLPLMREQUIREMENT_ABSTRACT_REF = "RFLPLMRequirementAbstractRef";
    String TYPE_PLMCFG_SERIAL = "PLMCfgSerial";
    String TYPE_PLMCFG_VARIABILITY_SPACE = "PLMCfgVariabilitySpace";
    String TYPE_PLMCFG_INCLUSION_RULE = "PLMCfgInclusionRule";
    String REL_PLMINSTANCE = "PLMInstance";
    String ATTRIB_PLMENTITY_PLM_EXTERNALID = "PLM_ExternalID";
    String ATTRIB_PLMENTITY_V_USAGE = "V_usage";
    String ATTRIB_PLMREF_V_ISVPLMCONTROLLED = "V_isVPLMControlled";
}
