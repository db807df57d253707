/*
 * Builds a small archive before each test, holding a folder entry, a 520-character text file and
 * an empty entry, and reads it back through UnzipUtils and JarUtils. Both answer the same
 * questions: directory and file names, sizes, contents, writing an entry to disk, and the results
 * for an entry that is not in the archive.
 */
package com.prilazo.utils;

import static org.junit.jupiter.api.Assertions.*;

import com.prilazo.Machine;

import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class UnzipUtilsTest {
    @TempDir
    Path dir;
    private String zip;
    /**
     * Forty lines of 13 characters each, 520 in all.
     */
    private final String text = "line of text\n".repeat(40);

    @BeforeEach
    void makeArchive() throws Exception {
        zip = dir + "/archive.jar";
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("docs/"));
            out.putNextEntry(new ZipEntry("docs/readme.txt"));
            out.write(text.getBytes());
            // The last entry is closed with no bytes written, giving a zero-length file.
            out.putNextEntry(new ZipEntry("empty.bin"));
        }
    }

    @Test
    void unzipUtilsReadsNamesSizesContentsAndWritesFiles() throws Exception {
        UnzipUtils unzip = new UnzipUtils(zip);
        // Folder entries are listed separately from files, so getFileNames holds only the two file
        // entries.
        assertEquals(List.of("docs/"), unzip.getDirectoryNames());
        assertEquals(2, unzip.getFileNames().size());
        assertTrue(unzip.getFileNames().contains("docs/readme.txt"));
        assertEquals(text.length(), unzip.getFileSize("docs/readme.txt"));
        assertEquals(text, new String(unzip.getFileContents("docs/readme.txt")));
        assertEquals(0, unzip.getFileContents("empty.bin").length);
        assertEquals(-1, unzip.getFileSize("missing"));
        assertNull(unzip.getFileContents("missing"));

        unzip.writeToFile("docs/readme.txt", dir + "/default.txt");
        // Even with a third argument of 7, far below the entry's 520 characters, the whole text
        // must be written.
        unzip.writeToFile("docs/readme.txt", dir + "/small.txt", 7);
        // An entry that is not in the archive writes no file and does not throw.
        unzip.writeToFile("missing", dir + "/none.txt");
        assertEquals(text, Files.readString(dir.resolve("default.txt")));
        assertEquals(text, Files.readString(dir.resolve("small.txt")));
        assertFalse(Files.exists(dir.resolve("none.txt")));
    }

    @Test
    void jarUtilsReadsNamesSizesContentsAndWritesFiles() throws Exception {
        JarUtils jar = new JarUtils(zip);
        assertEquals(List.of("docs/"), jar.getDirectoryNames());
        assertTrue(jar.getFileNames().contains("empty.bin"));
        assertEquals(text.length(), jar.getFileSize("docs/readme.txt"));
        assertEquals(text, new String(jar.getFileContents("docs/readme.txt")));
        assertEquals(-1, jar.getFileSize("missing"));
        assertNull(jar.getFileContents("missing"));

        jar.writeToFile("docs/readme.txt", dir + "/out.txt");
        assertEquals(text, Files.readString(dir.resolve("out.txt")));

        // the contents are read once, and the file isn't held open for it
        long open = Machine.openFiles();
        // The margin of ten allows some noise but still fails if each of the twenty readers kept a
        // file open.
        for (int i = 0; i < 20; i++) {
            new JarUtils(zip);
        }
        assertTrue(Machine.openFiles() - open < 10);
    }
}
