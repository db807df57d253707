/*
 * Builds a multipart POST body by hand and reads it through two parsers, FileUpload and
 * UploadUtils. The tests check text fields, a repeated field, file names taken from client paths,
 * sizes and types, and saving to disk. The form sends "tag" twice with a file part between the
 * two, which tests ordering, and can add an empty file part to test files that carry no data.
 */
package com.prilazo.utils;

import static org.junit.jupiter.api.Assertions.*;

import com.prilazo.Fakes;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class UploadTest {
    /**
     * The boundary must match the "--XyZ" lines that field writes.
     */
    private static final String TYPE = "multipart/form-data; boundary=XyZ";
    /**
     * Eight raw bytes; this count is what the size assertions below expect.
     */
    private static final byte[] PHOTO = {(byte) 0xFF, (byte) 0xD8, 0, 13, 10, 'j', 'p', 'g'};

    @TempDir
    Path dir;

    /**
     * Writes one part: the boundary line, a Content-Disposition header with the name (and, for a
     * file, the filename plus a Content-Type line), a blank line, the data and a closing CRLF.
     */
    private static void field(ByteArrayOutputStream out, String name, String fileName, String type, byte[] data) throws Exception {
        out.write(("--XyZ\r\nContent-Disposition: form-data; name=\"" + name + "\""
                + (fileName == null ? "" : "; filename=\"" + fileName + "\"\r\nContent-Type: " + type) + "\r\n\r\n").getBytes());
        out.write(data);
        out.write("\r\n".getBytes());
    }

    /** A posted form: two text fields (one repeated), two files and, when asked, an empty file field. */
    static HttpServletRequest form(boolean emptyFileField) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        field(out, "title", null, null, "Holiday".getBytes());
        field(out, "tag", null, null, "sea".getBytes());
        field(out, "photo", "C:\\Users\\ann\\Beach.JPG", "image/jpeg", PHOTO);
        field(out, "tag", null, null, "sun".getBytes());
        field(out, "notes", "/home/ann/LICENSE", "text/plain", "some notes".getBytes());
        if (emptyFileField) {
            field(out, "extra", "", "application/octet-stream", new byte[0]);
        }
        // The closing boundary adds "--" after the marker.
        out.write("--XyZ--\r\n".getBytes());
        return Fakes.request(Map.of("Content-Type", TYPE), Map.of("body", out.toByteArray(), "getContentType", TYPE,
                "getMethod", "POST", "getRemoteAddr", "10.0.0.7"));
    }

    @Test
    void fileUploadGivesFieldsFilesAndSavesThem() throws Exception {
        assertFalse(FileUpload.isMultipart(Fakes.request(Map.of("Content-Type", "text/plain"))));
        HttpServletRequest request = form(false);
        assertTrue(FileUpload.isMultipart(request));
        FileUpload upload = new FileUpload(request);

        assertEquals("Holiday", upload.getParameter("title"));
        assertArrayEquals(new String[] {"sea", "sun"}, upload.getParameterValues("tag"));
        List<Object> names = Collections.list(upload.getParameterNames());
        // FileUpload counts file fields as parameters, so there are four distinct names, with
        // "tag" appearing once.
        assertEquals(4, names.size());
        assertTrue(names.containsAll(List.of("title", "tag", "photo", "notes")));
        assertNull(upload.getParameterValues("none"));
        assertEquals(2, upload.getFileCount());
        assertTrue(upload.isFile("photo"));
        assertFalse(upload.isFile("title"));
        // Only the last path segment is kept, whether the client path uses backslashes or slashes.
        assertEquals("Beach.JPG", upload.getFileName("photo"));
        assertEquals("LICENSE", upload.getFileName("notes"));
        assertEquals("Beach", upload.getFileBaseName("photo"));
        // The extension keeps the client's case; a name with no dot has "" as its extension.
        assertEquals("JPG", upload.getFileExtension("photo"));
        assertEquals("", upload.getFileExtension("notes"));
        assertEquals(PHOTO.length, upload.getFileSize("photo"));
        assertEquals(-1, upload.getFileSize("none"));
        assertEquals("10.0.0.7", upload.getRemoteAddr());
        assertSame(request, upload.getRequest());

        // saveFile creates the missing folders on the way.
        upload.saveFile("photo", dir + "/new/folder/beach.jpg");
        assertArrayEquals(PHOTO, Files.readAllBytes(dir.resolve("new/folder/beach.jpg")));
    }

    @Test
    void uploadUtilsGivesFilesByFieldExtensionAndTypeAndSavesThem() throws Exception {
        // The empty file part raises the file count to three here.
        UploadUtils upload = new UploadUtils(null, form(true), Fakes.response(new ByteArrayOutputStream(), Map.of()));

        assertEquals(3, upload.getFileCount());
        int photo = upload.getFileNumber("photo");
        assertEquals(photo, upload.getFileNumbers("photo")[0]);
        assertNull(upload.getFileNumbers("title"));
        assertEquals(-1, upload.getFileNumber("none"));
        // getFileExt lowers the case, unlike FileUpload's getFileExtension.
        assertEquals("jpg", upload.getFileExt(photo));
        assertEquals("image/jpeg", upload.getFileMimeType(photo));
        assertEquals("Beach.JPG", upload.getFileName(photo));
        assertEquals(PHOTO.length, upload.getFileSize(photo));
        // getSize is the total file data: 8 photo bytes plus the 10 bytes of "some notes".
        assertEquals(PHOTO.length + 10, upload.getSize());
        assertEquals("text/plain", upload.getFileMimeType(upload.getFileNumber("notes")));
        assertEquals("Holiday", upload.getParameter("title"));
        assertArrayEquals(new String[] {"sea", "sun"}, upload.getParameterValues("tag"));
        // Unlike FileUpload, UploadUtils lists only the text fields as parameter names, in the
        // order they were first sent.
        assertEquals(List.of("title", "tag"), Collections.list(upload.getParameterNames()));
        // A part sent with no data counts as missing, and so does file number -1.
        assertTrue(upload.isFileMissing(upload.getFileNumber("extra")));
        assertFalse(upload.isFileMissing(photo));
        assertTrue(upload.isFileMissing(-1));
        assertEquals("10.0.0.7", upload.getRemoteAddr());

        String saved = upload.saveFile("photo", dir + "/pics", "holiday");
        // The saved name is the given base name plus the lowercase extension, and the full path is
        // returned.
        assertEquals(dir + "/pics/holiday.jpg", saved);
        assertArrayEquals(PHOTO, Files.readAllBytes(Path.of(saved)));
        // A field that does not exist and a field that exists with no data give different
        // FileNotFoundException messages.
        assertEquals("Uploaded File Null", assertThrows(FileNotFoundException.class, () -> upload.saveFile("none", dir.toString(), "x")).getMessage());
        assertEquals("Uploaded File Data Missing: extra", assertThrows(FileNotFoundException.class, () -> upload.saveFile("extra", dir.toString(), "x")).getMessage());
    }
}
