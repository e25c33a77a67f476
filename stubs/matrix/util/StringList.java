// Stand-in for the server's matrix.util.StringList: a list of strings (selects, table columns).
package matrix.util;

import java.util.Vector;

public class StringList extends Vector<String>
{
}
