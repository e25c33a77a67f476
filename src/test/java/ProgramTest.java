import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import com.matrixone.apps.domain.util.MqlUtil;

import matrix.db.Context;
import matrix.db.JPO;
import matrix.util.MatrixException;

/** What the tests share: the test store, and running a program's method as the server does. */
abstract class ProgramTest
{
    static final String STORE = "src/test/resources/store.txt";

    /** A context on the test store with the trigger environment given as NAME=VALUE. */
    static Context context(String... environment) throws IOException
    {
        // Every call loads its own context from the store file.
        Context context = new Context(STORE);
        for (String pair : environment)
        {
            // The pair is split at the first '=', so a value may itself contain '='. A pair with
            // no '=' gives -1, and substring then throws.
            int equals = pair.indexOf('=');
            context.setEnvironment(pair.substring(0, equals), pair.substring(equals + 1));
        }
        return context;
    }

    static Object run(Context context, String program, String method, String... args) throws MatrixException
    {
        return JPO.invoke(context, program, null, method, args);
    }

    /** The packed map that a page sends, from keys and values in turn. */
    static String[] packed(Object... keysAndValues) throws Exception
    {
        Map<Object, Object> map = new HashMap<Object, Object>();
        // An odd count throws ArrayIndexOutOfBoundsException on the last key. A repeated key keeps
        // its last value.
        for (int i = 0; i < keysAndValues.length; i += 2)
        {
            map.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return JPO.packArgs(map);
    }

    static String mql(Context context, String command, String... args) throws MatrixException
    {
        return MqlUtil.mqlCommand(context, command, args);
    }
}
