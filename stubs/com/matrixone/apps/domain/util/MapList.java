// Stand-in for the server's MapList: the rows of a table, one map a row.
package com.matrixone.apps.domain.util;

import java.util.ArrayList;
import java.util.Map;

public class MapList extends ArrayList<Map>
{
}
