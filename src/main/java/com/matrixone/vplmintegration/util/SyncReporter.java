package com.matrixone.vplmintegration.util;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

import com.matrixone.apps.domain.util.i18nNow;

import matrix.db.BusinessObject;
import matrix.db.Context;
import matrix.util.MatrixException;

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
        // MessageFormat takes single quotes as quoting, so a literal quote needs two. When the key
        // falls back, the key text is formatted as well.
        return MessageFormat.format(getMessage(context, key, context.getLocale(), bundle), (Object[]) args);
    }

    /** The text of key in the bundle for the locale, the key itself when the bundle has none. */
    public static String getMessage(Context context, String key, Locale locale, String bundle)
    {
        // getBundle throws MissingResourceException when the bundle itself is missing; only a
        // missing key falls back to the key.
        ResourceBundle messages = ResourceBundle.getBundle(bundle, locale);
        return messages.containsKey(key) ? messages.getString(key) : key;
    }

    /** The name of the object's type in the context's language. */
    public static String getTranslatedTypeName(Context context, BusinessObject object) throws MatrixException
    {
        object.open(context);
        return i18nNow.getBasicI18NString(object.getTypeName(), context.getSession().getLanguage());
    }
}
