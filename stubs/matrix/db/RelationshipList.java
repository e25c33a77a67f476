// Stand-in for the server's matrix.db.RelationshipList: a list of connections.
package matrix.db;

import java.util.Vector;

public class RelationshipList extends Vector<Relationship>
{
}
