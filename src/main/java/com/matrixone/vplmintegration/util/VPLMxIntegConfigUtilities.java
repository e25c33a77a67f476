package com.matrixone.vplmintegration.util;

import java.util.ArrayList;
import java.util.List;

import com.matrixone.apps.domain.util.MqlUtil;
import com.matrixone.vplmintegrationitf.util.IRPCNaming;
import com.matrixone.vplmintegrationitf.util.VPLMIntegrationConstants;

import matrix.db.Context;
import matrix.util.MatrixException;

/**
 * Publish status of the configuration objects (features, products, product lines) and the
 * messages of the configuration triggers.
 */
public class VPLMxIntegConfigUtilities
{
    private static final String REL_VPLM_PROJECTION = "VPLM Projection";

    /** The message of key from emxVPLMSynchroStringResource, with {0}, {1}... filled by args. */
    public static String getErrorMessage(Context context, String key, String[] args)
    {
        return SyncReporter.getMessage(context, "emxVPLMSynchroStringResource", key, args);
    }

    /** Runs an MQL command; a failure is thrown with the CFG_ERR_MQL_COMMAND message and its cause. */
    public static String runMQLCommand(Context context, String command, String... args) throws MatrixException
    {
        try
        {
            return MqlUtil.mqlCommand(context, command, args);
        }
        catch (MatrixException e)
        {
            // The new exception holds the localized text followed by the original message; the
            // original exception is not chained to it.
            throw new MatrixException(getErrorMessage(context, VPLMIntegrationConstants.NlsKey.CFG_ERR_MQL_COMMAND, new String[0])
                + " " + e.getMessage());
        }
    }

    /** Adds to the list the types derived from the base type that it does not hold yet. */
    public static void createPublishableTypeList(Context context, String baseType, List<String> publishableTypes)
        throws MatrixException
    {
        // The dump joins the derived type names with |. An empty result gives one empty string,
        // which the check below skips.
        for (String type : runMQLCommand(context, "print type $1 select derivative dump $2", baseType, "|").split("\\|"))
        {
            // The list keeps first-seen order and takes no duplicates, so it can be filled from
            // several base types in turn.
            if (!type.isEmpty() && !publishableTypes.contains(type))
            {
                publishableTypes.add(type);
            }
        }
    }

    /** Published when the object has outgoing VPLM Projection connections; fills their far ends' ids (types, names when given). */
    public static boolean isBOPublished(Context context, String id, List<String> counterpartIds, List<String> counterpartTypes,
        List<String> counterpartNames) throws MatrixException
    {
        // The lists are appended to and never cleared, so callers pass fresh lists to get only
        // this object's counterparts.
        List<String> ids = VPLMxIntegrationUtilities.getRelatedBusIds(context, id, REL_VPLM_PROJECTION, "from", null);
        for (String counterpartId : ids)
        {
            counterpartIds.add(counterpartId);
            if (counterpartTypes != null)
            {
                // Two queries are made per counterpart. Types and names stay aligned with
                // counterpartIds by index.
                counterpartTypes.add(runMQLCommand(context, "print bus $1 select type dump", counterpartId));
            }
            if (counterpartNames != null)
            {
                counterpartNames.add(runMQLCommand(context, "print bus $1 select name dump", counterpartId));
            }
        }
        return !ids.isEmpty();
    }

    /** Published as isBOPublished says, whatever type the feature has now; adds a message "type name" a counterpart. */
    public static boolean checkFeaturePublishStatus(Context context, String featureId, List<String> publishableTypes,
        List<String> messages) throws MatrixException
    {
        List<String> types = new ArrayList<String>();
        List<String> names = new ArrayList<String>();
        // The lists are filled in the same order, so index i names the same counterpart in both.
        boolean published = isBOPublished(context, featureId, new ArrayList<String>(), types, names);
        for (int i = 0; i < types.size(); i++)
        {
            // For example, a counterpart of type T named N adds "T N".
            messages.add(types.get(i) + " " + names.get(i));
        }
        return published;
    }

    /** Adds the published products listing the feature; true when one is published by its specification's PLM_ExternalID. */
    public static boolean getPublishedRootProductIDsFromFeature(Context context, String featureId, List<String> rootProductIds)
        throws MatrixException
    {
        // This turns true once any product qualifies by specification. Products that qualify only
        // by projection are added but leave it false.
        boolean bomRoot = false;
        // There are two hops over incoming connections: feature to feature list through Feature
        // List To, then feature list to product through Product Feature List.
        for (String featureList : VPLMxIntegrationUtilities.getRelatedBusIds(context, featureId, "Feature List To", "to", null))
        {
            for (String product : VPLMxIntegrationUtilities.getRelatedBusIds(context, featureList, "Product Feature List", "to", null))
            {
                // The select dumps the PLM_ExternalID of the to end of Product Specification. Any
                // non-empty value counts, and then the projection check is skipped.
                boolean bySpecification = !runMQLCommand(context, "print bus $1 select $2 dump", product,
                    "relationship[Product Specification].to.attribute[" + IRPCNaming.ATTRIB_PLMENTITY_PLM_EXTERNALID + "]").isEmpty();
                if (bySpecification || isBOPublished(context, product, new ArrayList<String>(), null, null))
                {
                    // A product reached through two feature lists is added twice.
                    rootProductIds.add(product);
                    bomRoot |= bySpecification;
                }
            }
        }
        return bomRoot;
    }
}
