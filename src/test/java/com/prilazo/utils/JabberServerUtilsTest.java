/*
 * Drives JabberServerUtils over a spool laid out as root/spool/server, with one XML file per user.
 * The test creates a user, reads the password back, replaces the password in a file the server has
 * extended, and deletes the user.
 */
package com.prilazo.utils;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class JabberServerUtilsTest {
    @TempDir
    Path dir;

    @Test
    void spoolFilesAreCreatedReadUpdatedAndDeleted() throws Exception {
        Path spool = Files.createDirectories(dir.resolve("spool/chat.example"));
        // The spool directory must exist first, because the constructor is given only the root and
        // the server name.
        JabberServerUtils jabber = new JabberServerUtils(dir.toString(), "chat.example");
        // The file name is the lowercased user name with the space encoded as "+".
        Path file = spool.resolve("ann+smith.xml");

        assertTrue(jabber.createUser("Ann Smith", "p<&>'\"1"));
        assertTrue(Files.exists(file));
        assertEquals("p<&>'\"1", jabber.getUserPassword("Ann Smith"));
        String xml = jabber.readUserXML("Ann Smith");
        // Markup characters in the password are XML-escaped in the file and unescaped again by
        // getUserPassword.
        assertTrue(xml.startsWith("<xdb><password xmlns='jabber:iq:auth' xdbns='jabber:iq:auth'>p&lt;&amp;&gt;&apos;&quot;1</password>"), xml);
        assertTrue(xml.contains("<username>Ann+Smith</username>"));

        // the server adds zero-knowledge data made from the old password
        Files.writeString(file, xml.replace("</xdb>",
                "<zerok xmlns='jabber:iq:auth:0k' xdbns='jabber:iq:auth:0k'><hash>ab12</hash><token>3F</token><sequence>99</sequence></zerok></xdb>"));
        // The update must write the new escaped password in two places and drop the whole zerok
        // element. The file must still end with the Disconnected query.
        assertTrue(jabber.updateUserPassword("Ann Smith", "new&pass"));
        xml = jabber.readUserXML("Ann Smith");
        assertEquals("new&pass", jabber.getUserPassword("Ann Smith"));
        assertEquals(2, xml.split("new&amp;pass</password>", -1).length - 1);
        assertFalse(xml.contains("zerok"), xml);
        assertTrue(xml.endsWith("Disconnected</query></xdb>\n"));

        assertTrue(jabber.deleteUser("Ann Smith"));
        assertFalse(Files.exists(file));
        // After deletion the password reads as null and updates fail. readUserXML returns the
        // exception's text instead of throwing.
        assertNull(jabber.getUserPassword("Ann Smith"));
        assertFalse(jabber.updateUserPassword("Ann Smith", "x"));
        assertTrue(jabber.readUserXML("Ann Smith").startsWith("java.io.FileNotFoundException"));
    }
}
