// Stand-in for the server's matrix.db.Session: the language of a context's session.
package matrix.db;

public class Session
{
    private final String language;

    Session(String language)
    {
        this.language = language;
    }

    public String getLanguage()
    {
        return language;
    }
}
