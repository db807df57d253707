/*
 * Builds one zip archive from a list of file names or name patterns. create resets the shared
 * zipfileNames list, and addFiles expands each input into it by listing the input's parent
 * directory (or "." when it has none) with FileUtils.getDirectoryListing and keeping only
 * non-directories. create then streams each collected file into a single ZipOutputStream through
 * add, skipping the archive itself.
 */
package com.prilazo.utils;

import com.prilazo.common.BaseDataDictionary;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipUtils {
    /**
     * Shared between create and addFiles; only create reinitialises it, so addFiles must run after
     * that reset.
     */
    static Vector zipfileNames;

    /**
     * Read once at class load; a "windows" prefix makes the self-skip check ignore case and lets
     * add strip drive letters.
     */
    static String OS = System.getProperty("os.name").toLowerCase();

    /**
     * Any name without a dot gets ".zip". A dot anywhere in the path counts, so "./archive" is
     * left as is. A failure in either phase closes and deletes the partial archive. Calls take
     * turns, since they share zipfileNames.
     */
    public static synchronized void create(String zipFileName, String[] files, boolean includeFullPaths) throws Exception {
        if (zipFileName == null || zipFileName.equals("") || files.length < 1) {
            throw new Exception("No files to zip provided.");
        }
        if (zipFileName.indexOf(".") == -1)
            zipFileName += ".zip";
        zipfileNames = new Vector();
        File zippedFile = new File(zipFileName);
        // Canonical form lets the loop below spot the archive among its own inputs, for example
        // when zipping "*" into "out.zip" in the same directory.
        String fullFileName = zippedFile.getCanonicalPath();
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zippedFile));
        try {
            for (int i = 0; i < files.length; i++) {
                addFiles(files[i]);
            }
        } catch (Exception e) {
            out.close();
            FileUtils.deleteFile(zipFileName);
            throw new Exception("Error performing addFiles() in ZipUtils.create()\nException: " + e.toString());
        }
        try {
            for (int i = 0; i < zipfileNames.size(); i++) {
                String canonicalName = new File((String) zipfileNames.elementAt(i)).getCanonicalPath();
                // Skip the archive itself if it matches one of the input patterns
                if (OS.startsWith("windows") ? !canonicalName.equalsIgnoreCase(fullFileName) : !canonicalName.equals(fullFileName))
                    add(out, (String) zipfileNames.elementAt(i), includeFullPaths);
            }
            out.close();
        } catch (Exception e) {
            try {
                out.close();
            } catch (IOException ce) {
                // the archive is deleted anyway
            }
            FileUtils.deleteFile(zipFileName);
            throw new Exception("Error performing add() in ZipUtils.create\nException: " + e.toString());
        }
    }

    protected static void addFiles(String fileName) throws IOException {
        File currentFile = new File(fileName);
        String pathAddress = currentFile.getParent();
        // A bare name such as "a.txt" has no parent, so the working directory is listed and
        // matches are kept as bare names, not canonical paths.
        String[] contents = FileUtils.getDirectoryListing(pathAddress == null ? "." : pathAddress, currentFile.getName());
        for (int i = 0; i < contents.length; i++) {
            File currentEntry = null;
            if (pathAddress == null) {
                currentEntry = new File(contents[i]);
            } else {
                currentEntry = new File(pathAddress + BaseDataDictionary.DIRSEP + contents[i]);
            }
            if (!currentEntry.isDirectory()) {
                if (pathAddress == null)
                    zipfileNames.addElement(currentEntry.getName());
                else
                    try {
                        // A path that cannot be made canonical is printed and left out, and the
                        // rest of the run goes on.
                        zipfileNames.addElement(currentEntry.getCanonicalPath());
                    } catch (Exception ef) {
                        ef.printStackTrace(System.out);
                    }
            }
        }
    }

    protected static void add(ZipOutputStream out, String fileName, boolean includeFullPath) throws IOException {
        String archiveName = fileName;
        if (includeFullPath) {
            // With full paths, "C:\data\a.txt" loses "C:", then its leading separator, and becomes
            // the entry "data/a.txt".
            if (OS.startsWith("windows") && archiveName.charAt(1) == ':')
                archiveName = archiveName.substring(2);
            if (archiveName.charAt(0) == BaseDataDictionary.DIRSEP)
                archiveName = archiveName.substring(1);
        } else {
            // With no separator, lastIndexOf gives -1, so the substring keeps the whole name.
            archiveName = archiveName.substring(archiveName.lastIndexOf(BaseDataDictionary.DIRSEP) + 1);
        }
        ZipEntry zentry = new ZipEntry(archiveName.replace('\\', '/'));
        out.putNextEntry(zentry);
        FileInputStream in = new FileInputStream(fileName);
        try {
            byte[] buffer = new byte[10240];
            int count = 0;
            while (true) {
                // read returns -1 at end of file; each pass copies up to 10240 bytes, and the
                // finally block closes the input even if a write fails.
                if ((count = in.read(buffer)) < 0)
                    break;
                out.write(buffer, 0, count);
            }
        } finally {
            in.close();
        }
        out.closeEntry();
    }
}
