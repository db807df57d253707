/*
 * Loads a zip or jar archive fully into memory when constructed. It first sorts each entry's
 * metadata into a directory table or a file table, keyed by entry name. It then reads the archive
 * a second time as a stream and caches each file's bytes under the same name. The getters only
 * read these tables, and writeToFile passes a cached byte array to FileUtils.
 */
package com.prilazo.utils;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

public class JarUtils
{
    public ZipFile     zipfile      = null;
    /**
     * Non-directory entries keyed by name; when two entries share a name, the later one replaces
     * the earlier.
     */
    public Hashtable   zipEntries   = null;
    public Hashtable   zipDirectories = null;
    /**
     * Maps each entry name to its full byte array, filled only for non-directory entries.
     */
    public Hashtable   zipContents  = null;


    public JarUtils(String filePath) throws IOException
    {
        zipEntries      = new Hashtable();
        zipDirectories  = new Hashtable();
        zipContents     = new Hashtable();

        zipfile         = new ZipFile(filePath);

        ZipEntry        zipEntry            = null;
        Enumeration     zipEntriesEnum      = zipfile.entries();
        while (zipEntriesEnum.hasMoreElements())
        {
            zipEntry    = (ZipEntry)zipEntriesEnum.nextElement();
            if (zipEntry.isDirectory())
            {
                zipDirectories.put(zipEntry.getName(), zipEntry);
            }
            else
            {
                zipEntries.put(zipEntry.getName(), zipEntry);
            }
        }

        // The bytes are read through a stream rather than the ZipFile, and the finally block
        // closes that stream even if a read fails.
        ZipInputStream      zipStream       =  new ZipInputStream(new BufferedInputStream(new FileInputStream(filePath)));
        ZipEntry            entry           = null;
        byte[]              fileContent     = null;
        int                 fileLength      = 0;

        int                 offset          = 0;
        int                 thisLength      = 0;

        try
        {
            while ((entry = zipStream.getNextEntry()) != null)
            {
                if (entry.isDirectory())
                {
                    continue;
                }
                fileLength      = (int)entry.getSize();
                // In stream mode the size is -1 when the local header does not carry it, so the
                // size from the ZipFile entry of the same name is used instead.
                if (fileLength == -1)
                {
                    fileLength  = getFileSize(entry.getName());
                }
                fileContent     = new byte[fileLength];

                offset          = 0;
                thisLength      = 0;
                // read may return fewer bytes than asked for, so it repeats until the array is
                // full; if the stream ends early, the rest of the array stays zero.
                for (; (fileLength - offset) > 0;offset += thisLength)
                {
                    thisLength      = zipStream.read(fileContent, offset, (fileLength - offset));
                    if (thisLength == -1)
                    {
                        break;
                    }
                }

                zipContents.put(entry.getName(), fileContent);
            }
        }
        finally
        {
            zipStream.close();
        }
    }


    public ArrayList getDirectoryNames()
    {
        // Hashtable key order is unspecified, so the names come back in no particular order.
        Enumeration         dirEntriesEnum  = zipDirectories.keys();

        ArrayList           returnValue     = new ArrayList();

        while (dirEntriesEnum.hasMoreElements())
        {
            returnValue.add(dirEntriesEnum.nextElement());
        }
        return returnValue;
    }


    public ArrayList getFileNames()
    {
        Enumeration         entriesEnum     = zipEntries.keys();

        ArrayList           returnValue     = new ArrayList();

        while (entriesEnum.hasMoreElements())
        {
            returnValue.add(entriesEnum.nextElement());
        }
        return returnValue;
    }


    public int getFileSize(String key)
    {
        int         returnValue     = -1;
        ZipEntry    zipEntry        = null;

        zipEntry    = (ZipEntry)zipEntries.get(key);
        if (zipEntry != null)
        {
            returnValue = (int)zipEntry.getSize();
        }

        return returnValue;
    }


    /**
     * Returns null for a directory name or for a name not in the archive.
     */
    public byte[] getFileContents(String key)
    {
        return (byte[])zipContents.get(key);
    }


    public void writeToFile(String key, String filePath) throws IOException
    {
        FileUtils.writeFile(filePath, getFileContents(key), false);
    }
}
