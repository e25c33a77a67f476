// Stand-in for the server's matrix.db.AttributeList: a list of attributes.
package matrix.db;

import java.util.Vector;

public class AttributeList extends Vector<Attribute>
{
}
