/*
 * Tests LanguageUtils in four areas: placeholder substitution in localised text, site paths built
 * from the country and language codes, locale choice from Accept-Language or a class named in
 * configuration, and per-server resource bundles. Bundles.write installs a properties bundle under
 * a base name, and each is removed after every test so later tests see the defaults.
 */
package com.prilazo.utils;

import static org.junit.jupiter.api.Assertions.*;

import com.prilazo.Bundles;
import com.prilazo.Fakes;

import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class LanguageUtilsTest {
    /**
     * Base name of the data dictionary bundle that supplies codes and the locale class.
     */
    private static final String DD = "com.prilazo.properties.DataDictionary";

    /** The class a site names under getLocale.className to choose locales itself. */
    public static class SiteLocales {
        /**
         * Found by name from the data dictionary and called with the request. Returns Germany when
         * the X-Site header is "de" and Canada otherwise.
         */
        public static Locale getLocale(HttpServletRequest request) {
            return request.getHeader("X-Site").equals("de") ? Locale.GERMANY : Locale.CANADA;
        }
    }

    /**
     * A null argument means a request without an Accept-Language header.
     */
    private static HttpServletRequest accepting(String languages) {
        return Fakes.request(languages == null ? Map.of() : Map.of("Accept-Language", languages));
    }

    /**
     * Without this cleanup a bundle written in one test would change the defaults seen by the
     * next.
     */
    @AfterEach
    void removeBundles() {
        Bundles.remove(DD);
        Bundles.remove("com.prilazo.shop.L10n.localised");
    }

    @Test
    void localisedTextSubstitutionRules() {
        Hashtable<String, String> values = new Hashtable<>();
        values.put("name", "O'Hara");
        values.put("newLine", " / ");
        // Apostrophes in the template get the escape prefix, but inserted values do not, so "it's"
        // becomes "it\'s" while "O'Hara" stays. A supplied {newLine} overrides the default.
        // {paragraph} becomes two breaks plus a newline, and an unknown placeholder becomes one
        // space.
        assertEquals("Hi O'Hara, it\\'s / here.<br /><br />\nBye !",
                LanguageUtils.getLocalised("Hi {name}, it's{newLine}here.{paragraph}Bye{unknown}!", values, "\\"));
        // By default {newLine} is "<br />\n", and the empty placeholder "{}" also becomes a space.
        assertEquals("a<br />\nb c", LanguageUtils.getLocalised("a{newLine}b{}c", null));
        assertEquals("it's", LanguageUtils.getLocalised("it's", new Hashtable()));
    }

    @Test
    void pathsFromTheDataDictionaryCodes() throws Exception {
        // With no data dictionary the codes default to GB and en under site "extpress".
        assertEquals("/extpress/GB/en/html/", LanguageUtils.getPath(accepting(null)));
        Bundles.write(DD, "DEFAULT_COUNTRY_CODE=uk", "DEFAULT_LANGUAGE_CODE=en");
        HttpServletRequest request = accepting(null);
        assertEquals("/extpress/uk/en/html/", LanguageUtils.getPath(request));
        assertEquals("/shop/uk/en/html/", LanguageUtils.getPath(request, "shop"));
        assertEquals("/shop/uk/en/html/news/", LanguageUtils.getPath(request, "shop", "news"));
        // A null site leaves out the site segment, and folder "root" adds no folder segment.
        assertEquals("/uk/en/html/index.html", LanguageUtils.getPath(request, null, "root", "index.html"));
        // A null extension means "jsp". An empty folder adds no folder segment.
        assertEquals("/shop/uk/en/html/news/item.jsp", LanguageUtils.getPath(request, "shop", "news", "item", null));
        assertEquals("/shop/uk/en/html/item.htm", LanguageUtils.getPath(request, "shop", "", "item", "htm"));
    }

    @Test
    void localeFromAcceptLanguageOrTheConfiguredClass() throws Exception {
        // The first tag with a region is used, regardless of its q-value. A language with no
        // region, or no header at all, falls back to Locale.UK.
        assertEquals(new Locale("en", "GB"), LanguageUtils.getLocale(accepting("en-gb;q=0.8, fr")));
        assertEquals(new Locale("pt", "BR"), LanguageUtils.getLocale(accepting("pt-br")));
        assertEquals(Locale.UK, LanguageUtils.getLocale(accepting("fr")));
        assertEquals(Locale.UK, LanguageUtils.getLocale(accepting(null)));

        // A configured class takes priority over Accept-Language. A class name that cannot be
        // loaded falls back to UK without throwing.
        Bundles.write(DD, "getLocale.className=" + SiteLocales.class.getName());
        assertEquals(Locale.GERMANY, LanguageUtils.getLocale(Fakes.request(Map.of("X-Site", "de", "Accept-Language", "fr-fr"))));
        Bundles.write(DD, "getLocale.className=no.such.Locales");
        assertEquals(Locale.UK, LanguageUtils.getLocale(accepting("fr-fr")));
    }

    @Test
    void resourceBundlesForTheDefaultAndAServer() throws Exception {
        ResourceBundle rb = LanguageUtils.getResourceBundle(accepting("en-gb"));
        assertEquals("-", LanguageUtils.getLocalised(rb, "com.prilazo.xDate.delimiter"));
        // A server with no bundle of its own fails with MissingResourceException.
        assertThrows(MissingResourceException.class, () -> LanguageUtils.getResourceBundle(Locale.UK, "shop"));

        // A server's bundle is named com.prilazo.<server>.L10n.localised.
        Bundles.write("com.prilazo.shop.L10n.localised", "greeting=Hello {who}'s");
        Hashtable<String, String> who = new Hashtable<>();
        who.put("who", "Ann");
        rb = LanguageUtils.getResourceBundle(accepting(null), "shop");
        // With "'" as the escape string, the template's apostrophe is doubled. Without an escape
        // string it stays single.
        assertEquals("Hello Ann''s", LanguageUtils.getLocalised(rb, "greeting", who, "'"));
        assertEquals("Hello Ann's", LanguageUtils.getLocalised(rb, "greeting", who));
    }
}
