// Stand-in for the server's ContextUtil: runs a context as another
// user until popped.
package com.matrixone.apps.domain.util;

import java.util.ArrayDeque;
import java.util.Deque;

import matrix.db.Context;

public class ContextUtil
{
    private static final Deque<String> PUSHED_USERS = new ArrayDeque<String>();

    /** Runs the context as the user given, the "User Agent" when none is given. */
    public static void pushContext(Context context, String user, String password, String vault)
    {
        PUSHED_USERS.push(context.getUser());
        context.resetContext(user == null ? "User Agent" : user, password, vault == null ? context.getVault() : vault);
    }

    public static void popContext(Context context)
    {
        // Only the user comes back here: the password is left empty and the vault stays as pushed,
        // unlike the server, which restores the context from before the push.
        context.resetContext(PUSHED_USERS.pop(), "", context.getVault());
    }
}
