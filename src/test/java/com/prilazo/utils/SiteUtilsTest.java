package com.prilazo.utils;

import static org.junit.jupiter.api.Assertions.*;

import com.prilazo.Fakes;

import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.junit.jupiter.api.Test;

class SiteUtilsTest {
    private static HttpServletRequest host(String host) {
        return Fakes.request(Map.of("host", host));
    }

    @Test
    void siteIdComesFromSitesAndAliasesOrIsOne() throws Exception {
        try (Connection c = DriverManager.getConnection("jdbc:h2:mem:sites;DATABASE_TO_UPPER=FALSE", "sa", "")) {
            assertEquals(1, SiteUtils.getSiteId(host("shop.example"), c));

            c.createStatement().execute("CREATE TABLE sites (siteId INT, url VARCHAR(100))");
            c.createStatement().execute("INSERT INTO sites VALUES (4, 'shop.example'), (5, 'news.example')");
            assertEquals(5, SiteUtils.getSiteId(host("news.example"), c));
            assertEquals(1, SiteUtils.getSiteId(host("www.shop.example"), c));

            c.createStatement().execute("CREATE TABLE siteUrlAliases (siteId INT, urlAlias VARCHAR(100))");
            c.createStatement().execute("INSERT INTO siteUrlAliases VALUES (4, 'www.shop.example')");
            assertEquals(4, SiteUtils.getSiteId(host("www.shop.example"), c));
            assertEquals(4, SiteUtils.getSiteId(Fakes.request(Map.of("x-forwarded-host", "shop.example", "host", "internal")), c));
            assertEquals(1, SiteUtils.getSiteId(host("unknown.example"), c));
        }
    }
}
