// Stand-in for the PLM modeler's session: it works on the context's store directly, so opening and
// closing it does nothing; it creates the modelers that are asked for by class name.
package com.dassault_systemes.vplm.modeler;

import matrix.db.Context;

public class PLMCoreModelerSession
{
    private final Context context;

    private PLMCoreModelerSession(Context context)
    {
        this.context = context;
    }

    public static PLMCoreModelerSession getPLMCoreModelerSessionFromContext(Context context)
    {
        return new PLMCoreModelerSession(context);
    }

    public Context getContext()
    {
        return context;
    }

    public void openSession()
    {
    }

    public void closeSession(boolean commit)
    {
    }

    /** A new modeler of the class named, created with this session. */
    public Object getModeler(String className) throws ReflectiveOperationException
    {
        return Class.forName(className).getConstructor(PLMCoreModelerSession.class).newInstance(this);
    }
}
