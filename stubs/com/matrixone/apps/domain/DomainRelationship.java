// Stand-in for the server's DomainRelationship: one attribute of a connection.
package com.matrixone.apps.domain;

import matrix.db.Attribute;
import matrix.db.AttributeList;
import matrix.db.Context;
import matrix.db.Relationship;
import matrix.util.MatrixException;

public class DomainRelationship extends Relationship
{
    public DomainRelationship(String id)
    {
        super(id);
    }

    public void setAttributeValue(Context context, String name, String value) throws MatrixException
    {
        AttributeList attributes = new AttributeList();
        attributes.addElement(new Attribute(name, value));
        setAttributeValues(context, attributes);
    }

    public String getAttributeValue(Context context, String name) throws MatrixException
    {
        return getAttributeValues(context, name).getValue();
    }
}
