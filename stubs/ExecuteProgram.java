// The example that plays the server's part: loads a store, sets the trigger environment, runs one
// method of a program as the server does, prints what came back, and saves the store when the
// server would commit the event.
import java.util.Arrays;

import matrix.db.Context;
import matrix.db.JPO;
import matrix.util.MatrixException;

public class ExecuteProgram
{
    /** STORE PROGRAM METHOD [NAME=VALUE]... [-- ARG...]; APPLICATION=NAME also sets the context's application. */
    public static void main(String[] args) throws Exception
    {
        if (args.length < 3)
        {
            System.err.println("usage: ExecuteProgram STORE PROGRAM METHOD [NAME=VALUE]... [-- ARG...]");
            System.exit(2);
        }
        Context context = new Context(args[0]);
        int i = 3;
        for (; i < args.length && !args[i].equals("--"); i++)
        {
            int equals = args[i].indexOf('=');
            context.setEnvironment(args[i].substring(0, equals), args[i].substring(equals + 1));
            if (args[i].startsWith("APPLICATION="))
            {
                context.setApplication(args[i].substring(equals + 1));
            }
        }
        String[] programArgs = i < args.length ? Arrays.copyOfRange(args, i + 1, args.length) : new String[0];
        boolean committed;
        try
        {
            Object result = JPO.invoke(context, args[1], null, args[2], programArgs);
            System.out.println("returned: " + result);
            committed = !(result instanceof Integer) || (Integer) result == 0;
        }
        catch (MatrixException e)
        {
            System.out.println("blocked by: " + e.getMessage());
            committed = false;
        }
        for (String notice : context.getNotices())
        {
            System.out.println(notice);
        }
        if (committed)
        {
            context.save(args[0]);
        }
        System.out.println(committed ? "event committed, store saved" : "event blocked, store left as it was");
        System.exit(committed ? 0 : 1);
    }
}
