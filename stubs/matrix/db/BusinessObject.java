// Stand-in for the server's matrix.db.BusinessObject: an object of the store, by id or physical id.
package matrix.db;

import java.util.List;

import matrix.util.MatrixException;
import matrix.util.StringList;

public class BusinessObject
{
    private final String id;
    /** The store's object, read again at each call that takes the context. */
    private Store.Row row;

    public BusinessObject(String id)
    {
        this.id = id;
    }

    public BusinessObject(BusinessObject object)
    {
        id = object.id;
        row = object.row;
    }

    BusinessObject(Store.Row row)
    {
        id = row.id;
        this.row = row;
    }

    Store.Row row(Context context) throws MatrixException
    {
        Store.Row found = context.getStore().object(id);
        if (found == null)
        {
            throw new MatrixException("Business object '" + id + "' does not exist");
        }
        return row = found;
    }

    public void open(Context context) throws MatrixException
    {
        row(context);
    }

    public void open(Context context, boolean forUpdate) throws MatrixException
    {
        row(context);
    }

    public void close(Context context)
    {
    }

    public void update(Context context)
    {
    }

    public boolean exists(Context context)
    {
        return context.getStore().object(id) != null;
    }

    public String getObjectId()
    {
        return row == null ? id : row.id;
    }

    public String getObjectId(Context context) throws MatrixException
    {
        return row(context).id;
    }

    /** Name, revision and type need the object opened. */
    public String getName()
    {
        return row.name;
    }

    public String getRevision()
    {
        return row.revision;
    }

    public String getTypeName()
    {
        return row.type;
    }

    public Policy getPolicy(Context context) throws MatrixException
    {
        return new Policy(row(context).policy);
    }

    public Attribute getAttributeValues(Context context, String name) throws MatrixException
    {
        return row(context).attribute(name);
    }

    public AttributeList getAttributeValues(Context context, StringList names) throws MatrixException
    {
        return row(context).attributes(names);
    }

    public AttributeList getAttributeValues(Context context, StringList names, boolean getHidden) throws MatrixException
    {
        return row(context).attributes(names);
    }

    /** The connections that end at this object. */
    public RelationshipList getToRelationship(Context context) throws MatrixException
    {
        return connections(context, false);
    }

    /** The connections that start at this object. */
    public RelationshipList getFromRelationship(Context context) throws MatrixException
    {
        return connections(context, true);
    }

    private RelationshipList connections(Context context, boolean from) throws MatrixException
    {
        Store.Row object = row(context);
        RelationshipList list = new RelationshipList();
        List<Store.Row> connections = context.getStore().connections(object);
        for (Store.Row connection : connections)
        {
            if ((from ? connection.from : connection.to).equals(object.id))
            {
                list.addElement(new Relationship(context.getStore(), connection));
            }
        }
        return list;
    }

    public void setAttributeValues(Context context, AttributeList attributes) throws MatrixException
    {
        row(context).setAttributes(attributes);
    }

    public void setState(Context context, String state) throws MatrixException
    {
        row(context).current = state;
    }

    /** Adds the object's next revision, revision given, and answers it. */
    public BusinessObject revise(Context context, String revision, String vault) throws MatrixException
    {
        // The vault argument is ignored in this stub, whereas the server puts the new revision in
        // the vault given.
        return new BusinessObject(context.getStore().revise(row(context), revision));
    }

    public void remove(Context context) throws MatrixException
    {
        context.getStore().remove(row(context).id);
    }
}
