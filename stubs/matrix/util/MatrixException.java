// Stand-in for the server's matrix.util.MatrixException: the error any server call raises.
package matrix.util;

public class MatrixException extends Exception
{
    public MatrixException(String message)
    {
        super(message);
    }

    public MatrixException(Throwable cause)
    {
        super(cause);
    }
}
