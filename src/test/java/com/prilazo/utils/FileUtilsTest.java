/*
 * Tests the static FileUtils helpers on real files in a JUnit temporary directory. The helpers
 * covered are writing, appending and reading text, directory listings filtered by substring, copy,
 * move and delete, and directory creation, plus the pure string helpers for names, extensions,
 * readable sizes and safe file names. Every path goes through the path helper, so each test
 * touches only its own fresh directory.
 */
package com.prilazo.utils;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileUtilsTest {
    /**
     * JUnit injects a new empty directory for each test method and deletes it afterwards.
     */
    @TempDir
    Path dir;

    /**
     * Returns a String because every FileUtils method takes string paths.
     */
    private String path(String name) {
        return dir.resolve(name).toString();
    }

    @Test
    void writeAppendReadAndExists() throws Exception {
        String f = path("notes.txt");
        assertFalse(FileUtils.fileExists(f));
        // Passing true appends and passing false overwrites. readFile ends each line with a
        // newline, so "one\n" followed by "two" reads back as "one\ntwo\n".
        FileUtils.writeFile(f, "one\n", false);
        FileUtils.writeFile(f, "two", true);
        assertTrue(FileUtils.fileExists(f));
        assertEquals("one\ntwo\n", FileUtils.readFile(f));
        FileUtils.writeFile(f, new byte[] {'x', 'y'}, false);
        assertEquals("xy\n", FileUtils.readFile(f));
        FileUtils.writeFile(f, "", false);
        // An empty file reads back as null, not as an empty string.
        assertNull(FileUtils.readFile(f));
        assertEquals(0, FileUtils.getSize(f));
    }

    @Test
    void listingsAreFilteredBySubstringAndOrdered() throws Exception {
        for (String name : new String[] {"b.txt", "a.txt", "c.log"}) {
            FileUtils.writeFile(path(name), name, false);
        }
        String d = dir.toString();
        // The files were written in the order b, a, c, but the ordered listing sorts them by name.
        assertArrayEquals(new String[] {"a.txt", "b.txt", "c.log"}, FileUtils.getOrderedDirectoryListing(d));
        assertArrayEquals(new String[] {"a.txt", "b.txt", "c.log"}, FileUtils.getOrderedDirectoryListing(d, "*"));
        assertArrayEquals(new String[] {"a.txt", "b.txt"}, FileUtils.getOrderedDirectoryListing(d, ".txt"));
        // The filter is a plain substring match with no glob, so "*.txt" matches nothing. A lone
        // "*" matches everything.
        assertEquals(0, FileUtils.getDirectoryListing(d, "*.txt").length);
        assertEquals(3, FileUtils.getDirectoryListing(d).length);
        // A directory that does not exist gives null rather than an empty array.
        assertNull(FileUtils.getOrderedDirectoryListing(path("nothing")));
    }

    @Test
    void moveCopyDeleteAndMakeDirs() throws Exception {
        String a = path("a.txt");
        FileUtils.writeFile(a, "data", false);
        assertTrue(FileUtils.copyFile(a, path("copy.txt")));
        // Copying onto an existing file is refused with false.
        assertFalse(FileUtils.copyFile(a, path("copy.txt")));
        // A failed move leaves the source where it was.
        assertFalse(FileUtils.moveFile(a, path("copy.txt")));
        assertTrue(FileUtils.fileExists(a));
        assertTrue(FileUtils.moveFile(a, path("moved.txt")));
        assertFalse(FileUtils.fileExists(a));
        assertEquals("data\n", FileUtils.readFile(path("moved.txt")));
        // Once the source is gone, moving it again returns false.
        assertFalse(FileUtils.moveFile(a, path("again.txt")));

        assertTrue(FileUtils.makeDirs(path("x/y/z")));
        // makeDir creates one level only, so it fails while parent "p" is missing. makeDirs
        // creates the whole chain.
        assertFalse(FileUtils.makeDir(path("p/q")));
        assertTrue(FileUtils.makeDir(path("p")));
        FileUtils.writeFile(path("x/y/z/deep.txt"), "deep", false);
        // deleteFile will not remove a non-empty directory; recursiveDelete will.
        assertFalse(FileUtils.deleteFile(path("x")));
        assertTrue(FileUtils.recursiveDelete(path("x")));
        assertFalse(new File(path("x")).exists());
        // Deleting a path that no longer exists still returns true.
        assertTrue(FileUtils.deleteFile(path("x")));
    }

    @Test
    void namesSizesAndSafeNames() {
        assertEquals("report.final.pdf", FileUtils.getName("/data/in/report.final.pdf"));
        assertEquals("/data/in", FileUtils.getFileParent("/data/in/report.final.pdf"));
        // A bare name with no separator has no parent, so the result is null.
        assertNull(FileUtils.getFileParent("plain.txt"));
        assertEquals("pdf", FileUtils.getExtension("/data/in/report.final.pdf"));
        assertEquals("", FileUtils.getExtension("Makefile"));
        // getFileName keeps the directory and drops only the last extension. splitFileName drops
        // the directory and returns the base name and extension, with "" for a file that has none.
        assertEquals("/data/in/report.final", FileUtils.getFileName("/data/in/report.final.pdf"));
        assertArrayEquals(new String[] {"report.final", "pdf"}, FileUtils.splitFileName("/data/in/report.final.pdf"));
        assertArrayEquals(new String[] {"README", ""}, FileUtils.splitFileName("/x/README"));

        // Sizes are divided by 1024 for each unit step. For example 1536 / 1024 = 1.5 kb, and 1536
        // * 1024 * 1024 = 1610612736 (still within int range) / 1024³ = 1.5 Gb.
        assertEquals("512.0 bytes", FileUtils.getSizeQuality(512));
        assertEquals("1.5 kb", FileUtils.getSizeQuality(1536));
        assertEquals("2.0 Mb", FileUtils.getSizeQuality(2 * 1024 * 1024));
        assertEquals("1.5 Gb", FileUtils.getSizeQuality(1536 * 1024 * 1024));

        // Runs of characters that are not allowed become one underscore, and leading and trailing
        // runs vanish. So "/my file:v2.txt" gives "my_file_v2_txt", and "a<>b|" gives "a_b".
        assertEquals("my_file_v2_txt", FileUtils.getSafeFilename("/my file:v2.txt"));
        assertEquals("a_b", FileUtils.getSafeFilename("a<>b|"));
    }
}
