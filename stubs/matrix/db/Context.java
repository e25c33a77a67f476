// Stand-in for the server's matrix.db.Context: one user's session on a store file, with the trigger
// environment, the notices that error and warning record, custom data and a transaction.
package matrix.db;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import matrix.util.MatrixException;

public class Context
{
    private final Store store;
    private final Map<String, String> environment = new HashMap<String, String>();
    private final Map<String, String> customData = new HashMap<String, String>();
    private final List<String> notices = new ArrayList<String>();
    private String application = "";
    private String vault = "eService Production";
    private String user = "creator";
    private String password = "";
    private String role = "";
    /** The store text at start, null when no transaction is active. */
    private String startText;

    public Context(String storeFile) throws IOException
    {
        store = new Store(new String(Files.readAllBytes(Paths.get(storeFile)), StandardCharsets.UTF_8));
    }

    public Store getStore()
    {
        return store;
    }

    public void save(String storeFile) throws IOException
    {
        Files.write(Paths.get(storeFile), store.toText().getBytes(StandardCharsets.UTF_8));
    }

    /** The trigger environment value, "" when unset. */
    public String getEnvironment(String name)
    {
        String value = environment.get(name);
        return value == null ? "" : value;
    }

    public void setEnvironment(String name, String value)
    {
        environment.put(name, value);
    }

    /** What error and warning recorded, in order, each as "error: MSG" or "warning: MSG". */
    public List<String> getNotices()
    {
        return notices;
    }

    public String getApplication()
    {
        return application;
    }

    public void setApplication(String application)
    {
        this.application = application;
    }

    public String getVault()
    {
        return vault;
    }

    public String getUser()
    {
        return user;
    }

    public String getPassword()
    {
        return password;
    }

    public String getRole()
    {
        return role;
    }

    public void setRole(String role)
    {
        this.role = role;
    }

    /**
     * The password is not checked in this stub, whereas the server's resetContext logs in as the
     * user and throws on a wrong password.
     */
    public void resetContext(String user, String password, String vault)
    {
        this.user = user;
        this.password = password;
        this.vault = vault;
    }

    public void resetContext(String user, String password, String vault, String application)
    {
        resetContext(user, password, vault);
        this.application = application;
    }

    /**
     * Always English in this stub, whereas the server's Context answers the session's locale.
     */
    public Locale getLocale()
    {
        return Locale.ENGLISH;
    }

    public Session getSession()
    {
        return new Session(getLocale().getLanguage());
    }

    public String getCustomData(String name)
    {
        return customData.get(name);
    }

    public void setCustomData(String name, String value)
    {
        customData.put(name, value);
    }

    public void removeFromCustomData(String name)
    {
        customData.remove(name);
    }

    public boolean isTransactionActive()
    {
        return startText != null;
    }

    /** Starts a transaction; throws when one is active. */
    public void start(boolean update) throws MatrixException
    {
        // The update flag is ignored, so a transaction started with false still allows writes,
        // unlike the server's read-only transaction.
        if (startText != null)
        {
            throw new MatrixException("A transaction is already active");
        }
        startText = store.toText();
    }

    public void start(boolean update, boolean wait, boolean history) throws MatrixException
    {
        // The wait and history flags are ignored as well.
        start(update);
    }

    public void commit() throws MatrixException
    {
        if (startText == null)
        {
            throw new MatrixException("No transaction is active");
        }
        startText = null;
    }

    /** Puts the store back as it was at start. */
    public void abort() throws MatrixException
    {
        if (startText == null)
        {
            throw new MatrixException("No transaction is active");
        }
        store.load(startText);
        startText = null;
    }
}
