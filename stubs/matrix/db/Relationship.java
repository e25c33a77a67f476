// Stand-in for the server's matrix.db.Relationship: a connection of the store.
package matrix.db;

import matrix.util.MatrixException;

public class Relationship
{
    private final String id;
    private Store store;
    private Store.Row row;

    public Relationship(String id)
    {
        this.id = id;
    }

    Relationship(Store store, Store.Row row)
    {
        id = row.id;
        this.store = store;
        this.row = row;
    }

    private Store.Row row(Context context) throws MatrixException
    {
        store = context.getStore();
        Store.Row found = store.connection(id);
        if (found == null)
        {
            throw new MatrixException("Connection '" + id + "' does not exist");
        }
        return row = found;
    }

    public void open(Context context) throws MatrixException
    {
        row(context);
    }

    public void update(Context context)
    {
    }

    public void close(Context context)
    {
    }

    /** Type and ends need the connection opened. */
    public String getTypeName()
    {
        return row.type;
    }

    public BusinessObject getFrom()
    {
        return end(row.from);
    }

    public BusinessObject getTo()
    {
        return end(row.to);
    }

    private BusinessObject end(String endId)
    {
        Store.Row object = store.object(endId);
        return object == null ? new BusinessObject(endId) : new BusinessObject(object);
    }

    public Attribute getAttributeValues(Context context, String name) throws MatrixException
    {
        return row(context).attribute(name);
    }

    public void setAttributeValues(Context context, AttributeList attributes) throws MatrixException
    {
        row(context).setAttributes(attributes);
    }
}
