package com.prilazo.utils;

import static org.junit.jupiter.api.Assertions.*;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.prilazo.Bundles;
import com.prilazo.Machine;
import com.prilazo.logger.Log;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.internet.AddressException;
import javax.mail.internet.MimeMessage;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MailUtilsTest {
    private static final String DD = "com.prilazo.properties.DataDictionary";
    // the overloads without a port send to the SMTP port 25
    private GreenMail standard = new GreenMail(new ServerSetup(25, "127.0.0.1", "smtp"));
    /**
     * Rebuilt before each test on a newly found free port.
     */
    private GreenMail other;
    private int otherPort;

    @TempDir
    Path dir;

    @BeforeEach
    void startServers() throws Exception {
        // The port has to be known before the server can be built on it.
        otherPort = Machine.freePort();
        other = new GreenMail(new ServerSetup(otherPort, "127.0.0.1", "smtp"));
        standard.start();
        other.start();
        // Overloads without a host read the server name from this key.
        Bundles.write(DD, "MailServerName=127.0.0.1");
    }

    @AfterEach
    void stopServers() {
        standard.stop();
        other.stop();
        // Removing the Log bundle too keeps the log-to-mail routing from reaching other tests.
        Bundles.remove(DD);
        Bundles.remove("com.prilazo.properties.Log");
    }

    @Test
    void plainAndMimeMailReachTheServerWithTheirRecipients() throws Exception {
        // The arguments are host, port, from, to, cc, bcc, subject and text. GreenMail keeps one
        // copy per recipient, hence three messages. The Bcc header must not reach the delivered
        // copy.
        MailUtils.sendMail("127.0.0.1", otherPort, "shop@example.com", "ann@example.com", "bob@example.com",
                "eve@example.com", "Order", "Your order shipped");
        MimeMessage[] got = other.getReceivedMessages();
        assertEquals(3, got.length);
        assertEquals(0, standard.getReceivedMessages().length);
        assertEquals("shop@example.com", got[0].getFrom()[0].toString());
        assertEquals("ann@example.com", got[0].getRecipients(Message.RecipientType.TO)[0].toString());
        assertEquals("bob@example.com", got[0].getRecipients(Message.RecipientType.CC)[0].toString());
        assertNull(got[0].getHeader("Bcc"));
        assertEquals("Order", got[0].getSubject());
        assertEquals("Your order shipped", ((String) got[0].getContent()).trim());

        // Null cc and bcc are allowed, and the given content type is used for the body.
        MailUtils.sendMailMime("shop@example.com", "ann@example.com", null, null, "News", "<b>hi</b>", "text/html");
        got = standard.getReceivedMessages();
        assertEquals(1, got.length);
        assertTrue(got[0].getContentType().startsWith("text/html"));
        assertEquals("<b>hi</b>", ((String) got[0].getContent()).trim());

        // A malformed address fails as AddressException.
        assertThrows(AddressException.class, () -> MailUtils.sendMail("bad address@@", "ann@example.com", "x", "y"));
    }

    @Test
    void attachmentsMakeMultipartMixedWithTheirNames() throws Exception {
        File a = Files.writeString(dir.resolve("a.txt"), "first file").toFile();
        File b = Files.writeString(dir.resolve("b.csv"), "1,2").toFile();
        // Only the first file gets a display name. The second, with no name given, keeps its own
        // file name "b.csv".
        MailUtils.sendMail("shop@example.com", "ann@example.com", null, null, "Files", "see attached",
                new String[] {a.getPath(), b.getPath()}, new String[] {"report.txt"}, null);

        MimeMessage got = standard.getReceivedMessages()[0];
        assertTrue(got.getContentType().startsWith("multipart/mixed"));
        Multipart parts = (Multipart) got.getContent();
        // The text body comes first, followed by one part for each file.
        assertEquals(3, parts.getCount());
        assertEquals("see attached", ((String) parts.getBodyPart(0).getContent()).trim());
        assertEquals("report.txt", parts.getBodyPart(1).getFileName());
        assertEquals("b.csv", parts.getBodyPart(2).getFileName());
        assertEquals("first file", new String(parts.getBodyPart(1).getInputStream().readAllBytes()));
    }

    @Test
    void logMailActionSendsTheEntryToTheAddress() throws Exception {
        // The Log bundle key "log.<class>.critical" maps a class and level to an address. Logging
        // at critical level from this object mails the entry there.
        Bundles.write("com.prilazo.properties.Log", "log.com.prilazo.utils.MailUtilsTest.critical=ops@example.com");
        Log.log(Log.LEVEL_CRITICAL, this, "check", new IllegalStateException("disk full"));

        MimeMessage got = standard.getReceivedMessages()[0];
        assertEquals("ops@example.com", got.getRecipients(Message.RecipientType.TO)[0].toString());
        assertEquals("prilaZo critical log", got.getSubject());
        String body = (String) got.getContent();
        // The body holds the timestamp, level tag, class, message and exception, followed by the
        // stack trace lines.
        assertTrue(body.contains(": CR: com.prilazo.utils.MailUtilsTest: check: java.lang.IllegalStateException"), body);
        assertTrue(body.contains("\tat com.prilazo.utils.MailUtilsTest"));
    }
}
