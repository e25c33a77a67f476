package com.matrixone.vplmintegration.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import com.matrixone.apps.domain.util.MqlUtil;

import matrix.db.Context;
import matrix.util.MatrixException;

/**
 * The synchronization's mapping settings, read from the resource NAME.properties: for each part
 * type its mapping and navigation connections, and the attributes mapped by type, connection and
 * extension.
 */
public class VPLMIntegParamObject
{
    private final Properties settings = new Properties();

    private VPLMIntegParamObject()
    {
    }

    /** The settings of the resource name; the vault of the VPLM side does not change them. */
    public static VPLMIntegParamObject getInstance(Context context, String name, String vault) throws MatrixException
    {
        VPLMIntegParamObject paramObject = new VPLMIntegParamObject();
        // The name is looked up from the classpath root, so VPLMInteg-SynchParameters reads
        // /VPLMInteg-SynchParameters.properties.
        try (InputStream in = VPLMIntegParamObject.class.getResourceAsStream("/" + name + ".properties"))
        {
            // A missing resource gives a null stream, and load then throws NullPointerException,
            // not MatrixException.
            paramObject.settings.load(in);
        }
        catch (IOException e)
        {
            // Read errors reach callers as MatrixException, the only checked exception they
            // declare.
            throw new MatrixException(e);
        }
        return paramObject;
    }

    /** Whether the connection type is the mapping connection of some part type. */
    public boolean isMappingRelation(String relationship)
    {
        // Keys have the form type.TYPE.mapping, and any part type whose mapping value matches
        // gives true.
        for (String key : settings.stringPropertyNames())
        {
            if (key.startsWith("type.") && key.endsWith(".mapping") && settings.getProperty(key).equals(relationship))
            {
                return true;
            }
        }
        return false;
    }

    /** The connection from a part of this type to its VPLM reference, null when none is set. */
    public String getMappingRelation(Context context, String type) throws MatrixException
    {
        return typeSetting(context, type, "mapping");
    }

    /** The connection of the structure of a part of this type, null when none is set. */
    public String getNavigationRelation(Context context, String type) throws MatrixException
    {
        return typeSetting(context, type, "navigation");
    }

    /** The attributes mapped for a part of this type. */
    public List<String> getMappedTypeAttributes(Context context, String type) throws MatrixException
    {
        return list(typeSetting(context, type, "attributes"));
    }

    /** The attributes mapped for a connection of this type. */
    public List<String> getMappedRelationAttributes(String relationship)
    {
        return list(settings.getProperty("relationship." + relationship + ".attributes"));
    }

    /** The attributes mapped by every extension of the VPLM reference. */
    public List<String> getMappedExtensionAttributes()
    {
        List<String> attributes = new ArrayList<String>();
        for (String key : settings.stringPropertyNames())
        {
            if (key.startsWith("extension.") && key.endsWith(".attributes"))
            {
                // The lists of all extensions are joined, so an attribute named by two extensions
                // appears twice.
                attributes.addAll(list(settings.getProperty(key)));
            }
        }
        return attributes;
    }

    /** The setting of the part type that the type is, or derives from; null when none is set. */
    private String typeSetting(Context context, String type, String setting) throws MatrixException
    {
        // Several keys can match a type through derivation. The property set has no order, so
        // which of them wins is not fixed.
        for (String key : settings.stringPropertyNames())
        {
            if (key.startsWith("type.") && key.endsWith("." + setting))
            {
                // For example, key type.Part.mapping with setting mapping: 17 - 7 - 1 = 9, and
                // substring(5, 9) gives Part.
                String partType = key.substring("type.".length(), key.length() - setting.length() - 1);
                // This runs one MQL query for each matching key whose part type is not the type
                // itself. The derivatives come back joined by |.
                if (partType.equals(type) || Arrays.asList(
                    MqlUtil.mqlCommand(context, "print type $1 select derivative dump $2", partType, "|").split("\\|")).contains(type))
                {
                    return settings.getProperty(key);
                }
            }
        }
        return null;
    }

    private static List<String> list(String setting)
    {
        // The value is split on commas as written, so "A, B" gives "A" and " B". A missing setting
        // gives an empty list.
        return setting == null ? new ArrayList<String>() : Arrays.asList(setting.split(","));
    }
}
