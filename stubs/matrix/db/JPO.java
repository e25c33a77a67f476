// Stand-in for the server's matrix.db.JPO: packs a program's arguments and runs a program's method
// by the program's name, as the server does for triggers and table programs.
package matrix.db;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Base64;

import matrix.util.MatrixException;

public class JPO
{
    /** The arguments (a map) serialized into one string. */
    public static String[] packArgs(Object args) throws Exception
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        out.writeObject(args);
        out.close();
        return new String[] { Base64.getEncoder().encodeToString(bytes.toByteArray()) };
    }

    public static Object unpackArgs(String[] args) throws Exception
    {
        ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.getDecoder().decode(args[0])));
        return in.readObject();
    }

    /**
     * Calls METHOD(Context, String[]) of the class PROGRAM_mxJPO and answers what it returns; what the
     * method throws comes back as a MatrixException.
     */
    public static Object invoke(Context context, String program, String[] initArgs, String method, String[] args)
        throws MatrixException
    {
        try
        {
            Class<?> programClass = Class.forName(program + "_mxJPO");
            Method programMethod = programClass.getMethod(method, Context.class, String[].class);
            // Ignores initArgs and calls a no-argument constructor, unlike the server, which
            // constructs the program with the context and initArgs.
            Object instance = Modifier.isStatic(programMethod.getModifiers()) ? null : programClass.getConstructor().newInstance();
            return programMethod.invoke(instance, context, args);
        }
        catch (InvocationTargetException e)
        {
            Throwable cause = e.getCause();
            throw cause instanceof MatrixException ? (MatrixException) cause : new MatrixException(cause);
        }
        catch (ReflectiveOperationException e)
        {
            throw new MatrixException(e);
        }
    }
}
