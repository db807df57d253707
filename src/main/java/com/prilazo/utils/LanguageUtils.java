/*
 * Builds display strings from message templates and picks the locale, resource bundle and page
 * path for an HTTP request. The main getLocalised runs a fixed chain of regex substitutions over a
 * template, and its overloads fetch the template from a ResourceBundle and pass null for any
 * missing arguments. getResourceBundle asks getLocale for the request's locale, which comes either
 * from a configured class called by reflection or from the Accept-Language header. getPath builds
 * a site path from country and language codes read from the data dictionary.
 */
package com.prilazo.utils;

import com.prilazo.logger.Log;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;

import org.apache.regexp.RE;
import org.apache.regexp.RESyntaxException;

/**
 *    This is a utility class that provides methods for localising strings.  The substitution rules, in order, are - 
 *
 *    1: If an escape string is supplied it is inserted before every single quote.
 *
 *    2: If the source string contains a format flag in the form "{xxx}" where xxx is a key for an entry in the passed
 *         hashtable, then the value for that key will be substituted for {xxx}.
 *
 *    3: The default replacers are used: 
 *         <BR>    {newLine}             -   a line break
 *         <BR>    {paragraph}      -   two line breaks
 *
 *    4: Any remaining "{xxx}" flag is replaced by a single space.
 */

public class LanguageUtils
{
    /**
     * Replacements applied to every template after the caller's own, filled once by the static
     * block below.
     */
    private static Hashtable        defaultReplacers    = new Hashtable();
    
    static
    {
        defaultReplacers.put("newLine", "<br />\n");
        defaultReplacers.put("paragraph", "<br /><br />\n");
    }
    
    /**
     * If a step's pattern fails to compile, the method returns the string as processed so far.
     * Example: template "Hi {name}{newLine}{x}" with name=Ann and no escape gives "Hi Ann<br />\n
     * " because the unknown {x} is blanked last.
     */
    public static String getLocalised(String langStr, Hashtable replacerStrings, String escapeSingleQuotes)
    {
        String        returnValue = langStr;
        if(escapeSingleQuotes != null)
            try
            {
                // Example: with a backslash as the escape, it's becomes it\'s.
                RE re = new RE("'");
                re.setMatchFlags(RE.MATCH_MULTILINE);
                returnValue = re.subst(returnValue, escapeSingleQuotes + "'", RE.REPLACE_ALL);
            }
            catch(RESyntaxException resex)
            {
                System.out.println("RESyntaxException duringg 'escapeSingleQuotes' process in com.prilazo.utils.LanguageUtils.getLocalised()\n  " + resex.toString());
                return returnValue;
            }
        if(replacerStrings != null && !replacerStrings.isEmpty())
        {
            Iterator re_Iter = replacerStrings.entrySet().iterator();
            try
            {
                // Counting down from size advances the iterator exactly once per entry. Keys go
                // into the pattern unescaped, so regex characters in a key act as syntax, and
                // values must be Strings. Because Hashtable order is unspecified, when one value
                // contains another key's flag, whether that flag is replaced depends on the order.
                for(int i = replacerStrings.size(); i > 0; i--)
                {
                    String key = (String)((Map.Entry)re_Iter.next()).getKey();
                    String str = "\\{" + key + "\\}";
                    RE re = new RE(str);
                    re.setMatchFlags(RE.MATCH_MULTILINE);
                    returnValue = re.subst(returnValue, (String)replacerStrings.get(key), RE.REPLACE_ALL);
                }
    
            }
            catch(RESyntaxException resex)
            {
                System.out.println("RESyntaxException during 'replacerStrings' process in com.prilazo.utils.LanguageUtils.getLocalised()\n  " + resex.toString());
                return returnValue;
            }
        }
        // The defaults also run over text the caller's values inserted, so a value containing
        // {newLine} is expanded too.
        Iterator re_Iter = defaultReplacers.entrySet().iterator();
        try
        {
            for(int i = defaultReplacers.size(); i > 0; i--)
            {
                String key = (String)((Map.Entry)re_Iter.next()).getKey();
                String str = "\\{" + key + "\\}";
                RE re = new RE(str);
                re.setMatchFlags(RE.MATCH_MULTILINE);
                returnValue = re.subst(returnValue, (String)defaultReplacers.get(key), RE.REPLACE_ALL);
            }
    
        }
        catch(RESyntaxException resex)
        {
            System.out.println("RESyntaxException during 'defaultReplacers' process in com.prilazo.utils.LanguageUtils.getLocalised()\n  " + resex.toString());
            return returnValue;
        }
        try
        {
            // Matches an opening brace, any run of characters other than a closing brace, then a
            // closing brace, so even {} becomes a space.
            RE re = new RE("\\{[^\\}]*\\}");
            re.setMatchFlags(RE.MATCH_MULTILINE);
            returnValue = re.subst(returnValue, " ", RE.REPLACE_ALL);
        }
        catch(RESyntaxException resex)
        {
            System.out.println("RESyntaxException during 'cleanup' process in com.prilazo.utils.LanguageUtils.getLocalised()\n  " + resex.toString());
            return returnValue;
        }
        return returnValue;
    }
    
    public static String getLocalised(ResourceBundle language, String messageID, Hashtable replacerStrings, String singleQuotes)
    {
        // getString throws MissingResourceException when messageID is not in the bundle.
        String langStr = language.getString(messageID);
        return getLocalised(langStr, replacerStrings, singleQuotes);
    }
    
    public static String getLocalised(String langStr, Hashtable replacerStrings)
    {
        return getLocalised(langStr, replacerStrings, null);
    }
    
    public static String getLocalised(ResourceBundle language, String messageID, Hashtable replacerStrings)
    {
        String langStr = language.getString(messageID);
        return getLocalised(langStr, replacerStrings, null);
    }
    
    public static String getLocalised(ResourceBundle language, String messageID)
    {
        String langStr = language.getString(messageID);
        return getLocalised(langStr, null, null);
    }
    
    /**
     * The request is not read. The result has the form
     * /server/country/language/html/section/filename. A null server, or a null, empty or "root"
     * section, is left out along with its slash, and a null or empty filename leaves a trailing
     * slash. For example, server extpress with section root and no filename gives
     * /extpress/<country>/<language>/html/.
     */
    public static String getPath(HttpServletRequest req, String server, String sctn, String filenm) throws IOException, ServletException
    {
        PropertyFile props = PropertyFile.getDataDictionary();
        String cntry = props.getString("DEFAULT_COUNTRY_CODE");
        String lang = props.getString("DEFAULT_LANGUAGE_CODE");
        String extensn = "html";
        String section = sctn != null && !sctn.equals("") && !sctn.equals("root") ? sctn : null;
        String filename = filenm != null && !filenm.equals("") ? filenm : "";
        return "/" + (server == null ? "" : server + "/") + cntry + "/" + lang + "/" + extensn + "/" + (section == null ? "" : section + "/") + filename;
    }
    
    public static String getPath(HttpServletRequest req, String server, String sctn, String filenm, String extensn) throws IOException, ServletException
    {
        if(extensn == null)
            extensn = "jsp";
        // Only the filename gets the extension; the path's type segment stays html from the
        // four-argument version.
        filenm = filenm + "." + extensn;
        return getPath(req, server, sctn, filenm);
    }
    
    public static String getPath(HttpServletRequest req, String server, String sctn) throws IOException, ServletException
    {
        return getPath(req, server, sctn, null);
    }
    
    public static String getPath(HttpServletRequest req, String server) throws IOException, ServletException
    {
        return getPath(req, server, null, null);
    }
    
    public static String getPath(HttpServletRequest req) throws IOException, ServletException
    {
        // Defaults the server segment to extpress, with no section or filename.
        return getPath(req, "extpress", null, null);
    }
    
    /**
     * Falls back to Locale.UK. When getLocale.className is set, the header is ignored and that
     * class's getLocale(HttpServletRequest) is invoked instead. Reflection failures are logged and
     * UK is returned, while a null from that method is returned as null.
     */
    public static Locale getLocale(HttpServletRequest req)
    {
        Locale retLocale = Locale.UK;
        String getLocaleClass = PropertyFile.getDataDictionary().getString("getLocale.className");
        if(getLocaleClass != null)
            try
            {
                Class accClass = Class.forName(getLocaleClass);
                java.lang.reflect.Method m = accClass.getMethod("getLocale", new Class[] {
                    HttpServletRequest.class
                });
                retLocale = (Locale)m.invoke(accClass, new Object[] {
                    req
                });
            }
            catch(ClassNotFoundException nf)
            {
                Log.logException(LanguageUtils.class, "getLocale", new ClassNotFoundException("Cannot locate class " + getLocaleClass + "\n" + nf.toString()));
            }
            catch(NoSuchMethodException nf)
            {
                Log.logException(LanguageUtils.class, "getLocale", new ClassNotFoundException("Cannot locate method \"getLocale\" in class " + getLocaleClass + "\n" + nf.toString()));
            }
            catch(IllegalAccessException nf)
            {
                Log.logException(LanguageUtils.class, "getLocale", nf);
            }
            catch(InvocationTargetException nf)
            {
                Log.logException(LanguageUtils.class, "getLocale", nf);
            }
        else
        {
            String acceptLanguages = req.getHeader("Accept-Language");
            if(acceptLanguages != null)
            {
                String first = null;
                String language = null;
                String country = null;
                // Only the first listed entry is used, whatever its q-value. For example,
                // "en-gb;q=0.8, fr" gives "en-gb", the ;q part is dropped, and the part after the
                // hyphen is upper-cased, giving Locale("en","GB"). An entry with no hyphen, such
                // as "fr", leaves UK.
                int commaPos = acceptLanguages.indexOf(',');
                if(commaPos == -1)
                    first = acceptLanguages.trim();
                else
                    first = acceptLanguages.substring(0, commaPos).trim();
                int semicolon;
                if((semicolon = first.indexOf(';')) != -1)
                    first = first.substring(0, semicolon).trim();
                int subPos;
                if((subPos = first.indexOf('-')) != -1)
                {
                    language = first.substring(0, subPos).trim();
                    country = first.substring(subPos + 1, first.length()).trim().toUpperCase();
                    if(language != null && country != null)
                        retLocale = new Locale(language, country);
                }
            }
        }
        return retLocale;
    }
    
    public static ResourceBundle getResourceBundle(HttpServletRequest req, String server) throws MissingResourceException
    {
        Locale retLocale = getLocale(req);
        return getResourceBundle(retLocale, server);
    }
    
    public static ResourceBundle getResourceBundle(Locale locale, String server) throws MissingResourceException
    {
        // With a server name the base becomes "com.prilazo.<server>.L10n.localised". getBundle
        // falls back through parent locales and throws MissingResourceException when nothing
        // matches.
        String locName = server == null ? "com.prilazo.L10n.localised" : "com.prilazo." + server + ".L10n.localised";
        return ResourceBundle.getBundle(locName, locale);
    }
    
    /**
     * Uses the base bundle name without a server segment.
     */
    public static ResourceBundle getResourceBundle(HttpServletRequest req) throws MissingResourceException
    {
        return getResourceBundle(req, null);
    }
    
    public static ResourceBundle getResourceBundle(Locale locale) throws MissingResourceException
    {
        return getResourceBundle(locale, null);
    }
}
