/*
 * Checks ZipUtils.create on a temporary folder holding three files and a subfolder. It covers a
 * path that acts as a pattern within its folder, the option to keep full paths, bare names taken
 * from the working folder, two threads writing separate archives at once, and failures that must
 * leave no archive and no open files. names returns an archive's file names sorted, so entry order
 * does not affect the checks.
 */
package com.prilazo.utils;

import static org.junit.jupiter.api.Assertions.*;

import com.prilazo.Machine;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ZipUtilsTest {
    @TempDir
    Path dir;

    @BeforeEach
    void makeFiles() throws Exception {
        Files.writeString(dir.resolve("a.txt"), "alpha");
        Files.writeString(dir.resolve("b.txt"), "beta");
        Files.writeString(dir.resolve("c.log"), "log");
        Files.createDirectory(dir.resolve("sub"));
        Files.writeString(dir.resolve("sub/a.txt"), "inner");
    }

    private List<String> names(String zip) throws Exception {
        List<String> names = new UnzipUtils(zip).getFileNames();
        Collections.sort(names);
        return names;
    }

    @Test
    void patternsInAFolderAndTheArchiveItselfSkipped() throws Exception {
        String zip = dir + "/out.zip";
        // "t" names no file, so it acts as a pattern over the folder: a.txt and b.txt match, sub
        // does not, and out.zip, although it also contains "t", is left out; c.log is included
        // because it is given explicitly.
        ZipUtils.create(zip, new String[] {dir + "/t", dir + "/c.log"}, false);
        assertEquals(List.of("a.txt", "b.txt", "c.log"), names(zip));
        assertEquals("alpha", new String(new UnzipUtils(zip).getFileContents("a.txt")));

        String full = dir + "/full";
        // With true, each entry keeps its full canonical path without the leading slash, and
        // ".zip" is appended to the archive name.
        ZipUtils.create(full, new String[] {dir + "/sub/a.txt"}, true);
        String expected = new File(dir + "/sub/a.txt").getCanonicalPath().substring(1);
        assertEquals(List.of(expected), names(full + ".zip"));
    }

    @Test
    void bareNamesAreReadFromTheWorkingFolder() throws Exception {
        File bare = new File("zip-utils-test-bare.txt");
        Files.writeString(bare.toPath(), "here");
        try {
            String zip = dir + "/bare.zip";
            // A bare name is read from the working folder and stored under that name.
            ZipUtils.create(zip, new String[] {bare.getName()}, false);
            assertEquals(List.of(bare.getName()), names(zip));
        } finally {
            bare.delete();
        }
    }

    @Test
    void callsAtTheSameTimeEachZipTheirOwnFiles() throws Exception {
        // Each thread zips a different source, so an archive holding the other thread's file would
        // show calls sharing state; the loop after join checks for this.
        Thread other = new Thread(() -> {
            for (int i = 0; i < 20; i++) {
                // Failures in the other thread are swallowed here; a missing or wrong archive then
                // shows up in the checks after join.
                try {
                    ZipUtils.create(dir + "/logs" + i + ".zip", new String[] {dir + "/c.log"}, false);
                } catch (Exception e) {
                }
            }
        });
        other.start();
        for (int i = 0; i < 20; i++) {
            ZipUtils.create(dir + "/texts" + i + ".zip", new String[] {dir + "/b.txt"}, false);
        }
        other.join();
        for (int i = 0; i < 20; i++) {
            assertEquals(List.of("b.txt"), names(dir + "/texts" + i + ".zip"));
            assertEquals(List.of("c.log"), names(dir + "/logs" + i + ".zip"));
        }
    }

    @Test
    void errorsLeaveNoArchive() throws Exception {
        // An empty file list fails before anything is written.
        Exception e = assertThrows(Exception.class, () -> ZipUtils.create(dir + "/none.zip", new String[0], false));
        assertEquals("No files to zip provided.", e.getMessage());

        // The two files share the name a.txt, which would make a duplicate entry, so create fails
        // and no partial archive is left.
        e = assertThrows(Exception.class, () -> ZipUtils.create(dir + "/dup.zip", new String[] {dir + "/a.txt", dir + "/sub/a.txt"}, false));
        assertTrue(e.getMessage().startsWith("Error performing add() in ZipUtils.create"), e.getMessage());
        assertFalse(new File(dir + "/dup.zip").exists());

        long open = Machine.openFiles();
        for (int i = 0; i < 20; i++) {
            // Repeating a failing call twenty times reveals any file handle left open by each
            // failure.
            e = assertThrows(Exception.class, () -> ZipUtils.create(dir + "/lost.zip", new String[] {dir + "/nowhere/a.txt"}, false));
        }
        assertTrue(e.getMessage().startsWith("Error performing addFiles() in ZipUtils.create()"), e.getMessage());
        assertFalse(new File(dir + "/lost.zip").exists());
        assertTrue(Machine.openFiles() - open < 10);
    }
}
