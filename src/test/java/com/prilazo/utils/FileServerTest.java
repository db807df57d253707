/*
 * Checks that FileServer writes a file's bytes to a faked servlet response and sets its type,
 * length, disposition and modification date. Missing files and paths with parent segments are
 * expected to get a 404. The fake response records each call in seen, keyed by method name plus
 * the first argument when there are several, and holds the last argument.
 */
package com.prilazo.utils;

import static org.junit.jupiter.api.Assertions.*;

import com.prilazo.Fakes;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileServerTest {
    @TempDir
    Path dir;

    /**
     * The request URI set here is the one the not-found message is expected to echo.
     */
    private final HttpServletRequest request = Fakes.request(Map.of(), Map.of("getRequestURI", "/files/x"));
    /**
     * The context knows only the PDF type, so any other file falls back to
     * application/octet-stream.
     */
    private final ServletContext context = Fakes.of(ServletContext.class, Map.of("getMimeType",
            (Function<Object[], Object>) a -> ((String) a[0]).endsWith(".pdf") ? "application/pdf" : null));

    @Test
    void servesBytesWithTypeLengthDispositionAndDate() throws Exception {
        File pdf = Files.write(dir.resolve("report.pdf"), new byte[] {'%', 'P', 'D', 'F', 0, 1}).toFile();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        Map<String, Object> seen = new HashMap<>();
        assertTrue(FileServer.serveFile(pdf.getPath(), request, Fakes.response(body, seen), context));
        assertArrayEquals(Files.readAllBytes(pdf.toPath()), body.toByteArray());
        assertEquals("application/pdf", seen.get("setContentType"));
        assertEquals(6, seen.get("setContentLength"));
        // The four-argument call serves the file inline, and the extra true argument on the second
        // call makes it an attachment.
        assertEquals("inline; filename=report.pdf", seen.get("setHeader:Content-Disposition"));
        assertEquals(pdf.lastModified(), seen.get("setDateHeader:Last-Modified"));

        File data = Files.writeString(dir.resolve("data.xyz"), "raw").toFile();
        seen.clear();
        assertTrue(FileServer.serveFile(data.getPath(), request, Fakes.response(new ByteArrayOutputStream(), seen), context, true));
        assertEquals("application/octet-stream", seen.get("setContentType"));
        assertEquals("attachment; filename=data.xyz", seen.get("setHeader:Content-Disposition"));
    }

    @Test
    void missingFilesAndParentPathsGiveNotFound() throws Exception {
        Map<String, Object> seen = new HashMap<>();
        assertFalse(FileServer.serveFile(dir + "/absent.pdf", request, Fakes.response(new ByteArrayOutputStream(), seen), context));
        // A missing file sends 404 along with a message holding the request URI.
        assertEquals("File Not Found<br />/files/x", seen.get("sendError:404"));

        Files.writeString(dir.resolve("secret.txt"), "no");
        seen.clear();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // The path would lead to an existing file, but its ".." segment makes the call refuse with
        // a bare 404 and write no bytes.
        assertFalse(FileServer.serveFile(dir + "/sub/../secret.txt", request, Fakes.response(body, seen), context));
        assertEquals(404, seen.get("sendError"));
        assertEquals(0, body.size());
    }
}
