/*
 * Tests MultipartResponse, which writes server-push output to a fake response or to a JspWriter.
 * The fake stores written bytes in body and records calls in seen, keyed by method name. The
 * multipart mode is on when the flag is set or the user agent is Gecko. Otherwise each part is
 * written as a plain line ending in a break tag.
 */
package com.prilazo.utils;

import static org.junit.jupiter.api.Assertions.*;

import com.prilazo.Fakes;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspWriter;

import org.junit.jupiter.api.Test;

class MultipartResponseTest {
    /**
     * A Gecko agent turns on multipart mode without the flag.
     */
    private static final String GECKO = "Mozilla/5.0 (X11; Linux x86_64; rv:115.0) Gecko/20100101 Firefox/115.0";
    private static final String OTHER = "Mozilla/5.0 (compatible; MSIE 6.0; Windows NT 5.0)";
    /**
     * Every part opens with the boundary and a Content-type. Content-length appears only when
     * sendPart is given content (5 for "hello"), then a blank line and the content. startPart
     * writes only headers, and endResponse writes the closing boundary.
     */
    private static final String PARTS = "--MultipartResponse\nContent-type: text/plain\nContent-length: 5\n\nhello\n"
            + "--MultipartResponse\nContent-type: text/html\n\n" + "\n--MultipartResponse--\n";

    private final ByteArrayOutputStream body = new ByteArrayOutputStream();
    /**
     * Headers are recorded as "addHeader:<name>" and the content type as "setContentType".
     */
    private final Map<String, Object> seen = new HashMap<>();

    private static HttpServletRequest agent(String userAgent) {
        return Fakes.request(Map.of("User-Agent", userAgent));
    }

    private static void writeParts(MultipartResponse out) throws Exception {
        out.sendPart("text/plain", "hello");
        out.startPart("text/html");
        out.endResponse();
    }

    @Test
    void multipartPartsBetweenBoundariesByFlagOrGeckoAgent() throws Exception {
        writeParts(new MultipartResponse(Fakes.response(body, seen), true));
        assertEquals(PARTS, body.toString());
        assertEquals("multipart/mixed; boundary=MultipartResponse", seen.get("setContentType"));
        assertEquals("no", seen.get("addHeader:X-Buffer-Response"));

        // Cleared so the second run can be compared to the same expected text.
        body.reset();
        writeParts(new MultipartResponse(agent(GECKO), Fakes.response(body, seen)));
        assertEquals(PARTS, body.toString());
    }

    @Test
    void plainLinesWithBrTagsUntilToggledOrSilenced() throws Exception {
        // In plain mode startPart and endResponse write nothing, and no content type is set.
        // sendPart adds "<br />" until toggleBrTags turns it off.
        MultipartResponse out = new MultipartResponse(agent(OTHER), Fakes.response(body, seen));
        writeParts(out);
        out.toggleBrTags();
        out.sendPart("text/plain", "bare");
        assertEquals("hello<br />\nbare\n", body.toString());
        assertNull(seen.get("setContentType"));

        // A non-Gecko agent passed here silences all later output.
        out.disableIfNotUseful(agent(OTHER));
        out.sendPart("text/plain", "silenced");
        assertEquals("hello<br />\nbare\n", body.toString());
    }

    @Test
    void outputGoesToTheJspWriterWhenGiven() throws Exception {
        StringBuilder page = new StringBuilder();
        // With a JspWriter all output goes to the page and the response body stays empty. The
        // two-argument form uses plain mode.
        MultipartResponse out = new MultipartResponse(Fakes.response(body, seen), new PageWriter(page), true);
        writeParts(out);
        new MultipartResponse(Fakes.response(body, seen), new PageWriter(page)).sendPart("text/plain", "line");
        assertEquals(PARTS + "line<br />\n", page.toString());
        assertEquals(0, body.size());
    }

    /** The JspWriter a JSP page hands in; only println(String) is used. */
    static class PageWriter extends JspWriter {
        /**
         * Collects everything the writer receives.
         */
        private final StringBuilder page;

        PageWriter(StringBuilder page) {
            // No buffer and auto-flush on. Only println(String) and write append to the page;
            // every other method does nothing.
            super(0, true);
            this.page = page;
        }

        public void println(String s) { page.append(s).append('\n'); }
        public void write(char[] c, int off, int len) { page.append(c, off, len); }
        public void flush() { }
        public void close() { }
        public void clear() { }
        public void clearBuffer() { }
        public int getRemaining() { return 0; }
        public void newLine() { }
        public void print(char c) { }
        public void print(double d) { }
        public void print(float f) { }
        public void print(int i) { }
        public void print(long l) { }
        public void print(Object o) { }
        public void print(String s) { }
        public void print(boolean b) { }
        public void print(char[] c) { }
        public void println() { }
        public void println(char c) { }
        public void println(double d) { }
        public void println(float f) { }
        public void println(int i) { }
        public void println(long l) { }
        public void println(Object o) { }
        public void println(boolean b) { }
        public void println(char[] c) { }
    }
}
