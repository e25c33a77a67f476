package com.matrixone.vplmintegration.util;

import java.text.MessageFormat;
import java.util.ResourceBundle;

import matrix.db.Context;

/**
 * The messages that the integration shows to the user.
 */
public class SyncReporter
{
    /**
     * The message of key in the bundle, in the context's locale, with {0}, {1}... filled by args;
     * the key itself when the bundle has no such message.
     */
    public static String getMessage(Context context, String bundle, String key, String[] args)
    {
        ResourceBundle messages = ResourceBundle.getBundle(bundle, context.getLocale());
        return MessageFormat.format(messages.containsKey(key) ? messages.getString(key) : key, (Object[]) args);
    }
}
