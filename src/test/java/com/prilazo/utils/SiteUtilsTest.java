/*
 * Exercises SiteUtils with fake requests, an in-memory H2 database and bundles written to disk. It
 * covers the site id looked up from the visible host, the Tomcat and webapp roots taken from
 * settings, the visible URL taken from proxy headers, forwarding through the servlet context, and
 * the no-cache reload check. host builds a request whose only header is "host".
 */
package com.prilazo.utils;

import static org.junit.jupiter.api.Assertions.*;

import com.prilazo.Bundles;
import com.prilazo.Fakes;

import java.io.ByteArrayOutputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.jupiter.api.Test;

class SiteUtilsTest {
    private static HttpServletRequest host(String host) {
        return Fakes.request(Map.of("host", host));
    }

    @Test
    void siteIdComesFromSitesAndAliasesOrIsOne() throws Exception {
        // DATABASE_TO_UPPER=FALSE keeps table and column names in the mixed case written here,
        // such as siteId and urlAlias.
        try (Connection c = DriverManager.getConnection("jdbc:h2:mem:sites;DATABASE_TO_UPPER=FALSE", "sa", "")) {
            // Before any table exists, the lookup gives the default site 1 rather than failing.
            assertEquals(1, SiteUtils.getSiteId(host("shop.example"), c));

            c.createStatement().execute("CREATE TABLE sites (siteId INT, url VARCHAR(100))");
            c.createStatement().execute("INSERT INTO sites VALUES (4, 'shop.example'), (5, 'news.example')");
            assertEquals(5, SiteUtils.getSiteId(host("news.example"), c));
            assertEquals(1, SiteUtils.getSiteId(host("www.shop.example"), c));

            c.createStatement().execute("CREATE TABLE siteUrlAliases (siteId INT, urlAlias VARCHAR(100))");
            c.createStatement().execute("INSERT INTO siteUrlAliases VALUES (4, 'www.shop.example')");
            assertEquals(4, SiteUtils.getSiteId(host("www.shop.example"), c));
            // x-forwarded-host takes precedence over host: "internal" is ignored and
            // "shop.example" maps to site 4.
            assertEquals(4, SiteUtils.getSiteId(Fakes.request(Map.of("x-forwarded-host", "shop.example", "host", "internal")), c));
            assertEquals(1, SiteUtils.getSiteId(host("unknown.example"), c));
        }
    }

    @Test
    void rootsComeFromServerAndDataDictionarySettings() throws Exception {
        // With no Server bundle, the Tomcat root falls back to a fixed default.
        assertEquals("/home/httpd/tomcat", SiteUtils.getTomcatRoot());
        // Without app.directory, getWebappRoot throws a NullPointerException whose message names
        // the missing setting.
        assertEquals("app.directory not set in DataDictionary", assertThrows(NullPointerException.class, SiteUtils::getWebappRoot).getMessage());
        Bundles.write("com.prilazo.properties.Server", "dir.tomcat=/srv/tomcat", "dir.webapps=apps");
        Bundles.write("com.prilazo.properties.DataDictionary", "app.directory=shop");
        try {
            assertEquals("/srv/tomcat", SiteUtils.getTomcatRoot());
            // The webapp root joins the Tomcat root, the webapps folder and the app folder with
            // slashes: "/srv/tomcat" + "apps" + "shop".
            assertEquals("/srv/tomcat/apps/shop", SiteUtils.getWebappRoot());
        } finally {
            // The bundles are removed in finally, so a failed assertion leaves no settings behind
            // for other tests.
            Bundles.remove("com.prilazo.properties.Server");
            Bundles.remove("com.prilazo.properties.DataDictionary");
        }
    }

    @Test
    void visibleUrlFromProxyHeadersInOrder() {
        // The map is mutable so each step can add one header and check that the new header takes
        // precedence over those already present.
        Map<String, String> headers = new HashMap<>(Map.of("host", "internal:8080"));
        assertEquals("internal:8080", SiteUtils.getUrl(Fakes.request(headers)));
        headers.put("via", "1.1 cache1.example, 1.0 edge.example.org");
        // From a Via list, the last hop is taken and its protocol version is dropped, giving
        // "edge.example.org".
        assertEquals("edge.example.org", SiteUtils.getUrl(Fakes.request(headers)));
        headers.put("x-forwarded-server", "proxy-a, www.shop.example");
        // x-forwarded-server also gives its last comma-separated entry.
        assertEquals("www.shop.example", SiteUtils.getUrl(Fakes.request(headers)));
        headers.put("x-forwarded-host", "shop.example");
        assertEquals("shop.example", SiteUtils.getUrl(Fakes.request(headers)));
        assertNull(SiteUtils.getUrl("single.example"));
    }

    @Test
    void redirectForwardsAndNoCacheHeadersAskForReload() throws Exception {
        Map<String, Object> seen = new HashMap<>();
        // Each fake records the calls made on it in its "seen" map, which is how the test checks
        // what redirect asked for.
        RequestDispatcher dispatcher = Fakes.of(RequestDispatcher.class, Map.of("seen", seen));
        Map<String, Object> contextSeen = new HashMap<>();
        ServletContext context = Fakes.of(ServletContext.class, Map.of("seen", contextSeen, "getRequestDispatcher", dispatcher));
        HttpServletRequest request = host("shop.example");
        HttpServletResponse response = Fakes.response(new ByteArrayOutputStream(), new HashMap<>());
        // redirect gets a dispatcher for the given path from the context and forwards the same
        // request and response to it.
        SiteUtils.redirect(context, request, response, "/basket.jsp");
        assertEquals("/basket.jsp", contextSeen.get("getRequestDispatcher"));
        assertSame(response, seen.get("forward:" + request));

        assertTrue(SiteUtils.reloadRequested(Fakes.request(Map.of("Cache-Control", "no-cache"))));
        assertTrue(SiteUtils.reloadRequested(Fakes.request(Map.of("Pragma", "no-cache"))));
        // Only a "no-cache" value counts; max-age=0 does not ask for a reload.
        assertFalse(SiteUtils.reloadRequested(Fakes.request(Map.of("Cache-Control", "max-age=0"))));
    }
}
