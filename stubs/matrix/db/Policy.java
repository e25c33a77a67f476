// Stand-in for the server's matrix.db.Policy: the policy of an object, by name.
package matrix.db;

public class Policy
{
    private final String name;

    Policy(String name)
    {
        this.name = name;
    }

    public void open(Context context)
    {
    }

    public void close(Context context)
    {
    }

    public String getName()
    {
        return name;
    }
}
