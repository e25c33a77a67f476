// Stand-in for the server's i18nNow: the stand-in holds no
// translations, so a name is answered as given.
package com.matrixone.apps.domain.util;

public class i18nNow
{
    public static String getBasicI18NString(String text, String language)
    {
        return text;
    }
}
