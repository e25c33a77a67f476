// Stand-in for the server's matrix.db.Attribute: an attribute name with its value.
package matrix.db;

public class Attribute
{
    private final String name;
    private String value;

    public Attribute(String name, String value)
    {
        this.name = name;
        this.value = value;
    }

    public String getName()
    {
        return name;
    }

    public String getValue()
    {
        return value;
    }

    public void setValue(String value)
    {
        this.value = value;
    }
}
