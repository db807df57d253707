/*
 * Tests three request helpers. HttpOrderedParameters parses GET query strings and raw POST bodies,
 * keeping parameter order and duplicates. CookieUtils looks cookies up by name in an array.
 * HttpUtils picks the browser, operating system and MIME type from header strings. Fakes.request
 * takes a header map and a map of method results keyed by method name, where "body" supplies the
 * request bytes.
 */
package com.prilazo.utils;

import static org.junit.jupiter.api.Assertions.*;

import com.prilazo.Fakes;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import javax.servlet.http.Cookie;

import org.junit.jupiter.api.Test;

class HttpHelpersTest {
    @Test
    void orderedParametersFromQueryStringAndPostBody() throws Exception {
        // "+" decodes to a space and %2B to a plus sign. "broken" has no "=", so it is left out of
        // the names entirely, which leaves z, a, z.
        HttpOrderedParameters get = new HttpOrderedParameters(Fakes.request(Map.of(),
                Map.of("getMethod", "GET", "getQueryString", "z=1&a=tea+%2B+milk&z=2&broken")));
        assertEquals(List.of("z", "a", "z"), get.getParameterNames());
        // With duplicate names, getParameter gives the first value.
        assertEquals("1", get.getParameter("z"));
        assertArrayEquals(new String[] {"1", "2"}, get.getParameterValues("z"));
        assertEquals("tea + milk", get.getParameter("a"));
        assertNull(get.getParameter("broken"));
        // An unknown name gives an empty array, never null.
        assertEquals(0, get.getParameterValues("none").length);

        HttpOrderedParameters post = new HttpOrderedParameters(Fakes.request(Map.of(),
                Map.of("getMethod", "POST", "body", "b=x%26y&a=2&b=3".getBytes())));
        // getRequestBody returns the body exactly as sent, still percent-encoded.
        assertEquals("b=x%26y&a=2&b=3", post.getRequestBody());
        assertEquals(List.of("b", "a", "b"), post.getParameterNames());
        // The body is split on "&" before %26 is decoded, so "x&y" stays a single value.
        assertArrayEquals(new String[] {"x&y", "3"}, post.getParameterValues("b"));
        assertEquals(3, post.getOrderedParameters().size());
        // A GET with no query string yields an empty list of names.
        assertEquals(0, new HttpOrderedParameters(Fakes.request(Map.of(), Map.of("getMethod", "GET"))).getParameterNames().size());

        // a body larger than one read, with a multibyte character
        String big = "n=Zo\u00eb&a=" + "x".repeat(20000) + "&z=end";
        // The test checks that the two-byte UTF-8 "ë", the 20000-character value and the trailing
        // parameter all come back whole.
        post = new HttpOrderedParameters(Fakes.request(Map.of(),
                Map.of("getMethod", "POST", "body", big.getBytes(StandardCharsets.UTF_8))));
        assertEquals("Zo\u00eb", post.getParameter("n"));
        assertEquals(20000, post.getParameter("a").length());
        assertEquals("end", post.getParameter("z"));
    }

    @Test
    void cookiesByNameCreationAndQueryString() {
        // The space and "&" in the value show how toString form-encodes values.
        Cookie session = new Cookie("session", "a b&c");
        session.setMaxAge(600);
        CookieUtils cookies = new CookieUtils(new Cookie[] {new Cookie("theme", "dark"), session});
        assertEquals("a b&c", cookies.getCookieVal("session"));
        // getCookieTimeout reports the cookie's max age, or -1 when the name is not present.
        assertEquals(600, cookies.getCookieTimeout("session"));
        assertSame(session, cookies.getCookie("session"));
        assertNull(cookies.getCookieVal("none"));
        assertEquals(-1, cookies.getCookieTimeout("none"));
        assertNull(cookies.getCookie("none"));
        // Cookies are joined in array order as name=value pairs separated by "&", with each value
        // URL-encoded: "a b&c" becomes "a+b%26c".
        assertEquals("theme=dark&session=a+b%26c", cookies.toString());

        // createCookie sets the path to "/" and the given max age.
        Cookie created = cookies.createCookie("lang", "fr", 2000);
        assertEquals("lang", created.getName());
        assertEquals("fr", created.getValue());
        assertEquals("/", created.getPath());
        assertEquals(2000, created.getMaxAge());

        // Here the request carries no cookies. Every lookup misses, and toString gives an empty
        // string.
        CookieUtils none = new CookieUtils(Fakes.request(Map.of()).getCookies());
        assertNull(none.getCookieVal("session"));
        assertEquals(-1, none.getCookieTimeout("session"));
        assertNull(none.getCookie("session"));
        assertEquals("", none.toString());
    }

    @Test
    void browserOperatingSystemAndMimeType() throws Exception {
        String ie = "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.0; Q312461)";
        String netscape = "Mozilla/5.0 (Windows; U; Windows NT 5.0; en-US; rv:0.9.1) Gecko/20010611 Netscape6/6.1";
        String linux = "Mozilla/4.76 [en] (X11; U; Linux 2.6.4-52mdk i686)";
        // When an "MSIE" token is present it wins. Otherwise the leading product text before the
        // parenthesis is returned, including "[en]". An agent with no parenthesis gives null.
        assertEquals("MSIE 6.0", HttpUtils.getBrowserDetails(ie));
        assertEquals("Mozilla/5.0", HttpUtils.getBrowserDetails(netscape));
        assertEquals("Mozilla/4.76 [en]", HttpUtils.getBrowserDetails(linux));
        assertNull(HttpUtils.getBrowserDetails("curl/8.0"));
        // The operating system comes from the parenthesised list: the "compatible" entry and
        // "MSIE" are passed over for IE, and the first entry is used for the others.
        assertEquals("Windows NT 5.0", HttpUtils.getOperatingSystem(ie));
        assertEquals("Windows", HttpUtils.getOperatingSystem(netscape));
        assertEquals("X11", HttpUtils.getOperatingSystem(linux));
        // The test pins this exact result, with the opening parenthesis kept.
        assertEquals("(BeOS", HttpUtils.getOperatingSystem("Opera (BeOS)"));
        assertNull(HttpUtils.getOperatingSystem("curl/8.5.0"));
        assertNull(HttpUtils.getOperatingSystem(null));
        // With no file name the MIME type defaults to "text/html".
        assertEquals("text/html", HttpUtils.getMimeType(null));
    }
}
