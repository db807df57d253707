/*
 * Opens a zip archive once and indexes its entries by name, keeping directory entries and file
 * entries in separate tables. The constructor must run first, because it fills both tables and
 * opens the ZipFile that later reads use. Every size query, byte read and copy to disk looks the
 * name up in the file-entry table. A name that is not there gives -1, null or no action rather
 * than an exception.
 */
package com.prilazo.utils;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class UnzipUtils {

  public String filename;
  public ZipFile zipfile = null;
  
  /**
   * Maps entry name to ZipEntry for file entries only; if a name repeats, the later entry replaces
   * the earlier one.
   */
  public Hashtable zipEntries = null;
  public Hashtable zipDirectories = null;
  public Hashtable zipContents = null;


  public UnzipUtils(String filename) throws IOException {

    this.filename = filename;
    this.zipEntries = new Hashtable();
    this.zipDirectories = new Hashtable();
    this.zipContents = new Hashtable();
    // Opening the archive here means a bad path or a corrupt archive fails in the constructor, as
    // an IOException.
    this.zipfile = new ZipFile(filename);
    Enumeration e = zipfile.entries();

    while (e.hasMoreElements()) {
      ZipEntry item = (ZipEntry)e.nextElement();
      // Directory entries go to their own table, so the file lookups below never match a directory
      // name.
      if (item.isDirectory()) {
        zipDirectories.put(item.getName(), item);
      } else {
        zipEntries.put(item.getName(), item);
      }
    }

  }
  
  public ArrayList getDirectoryNames() {
    
    // The order follows the Hashtable's key enumeration, not the order of entries in the archive.
    Enumeration e = zipDirectories.keys();
    ArrayList list = new ArrayList();
    
    while (e.hasMoreElements()) {
        list.add(e.nextElement());
    }
    
    return list;

  }
  
  public ArrayList getFileNames() {
    
    Enumeration e = zipEntries.keys();
    ArrayList list = new ArrayList();
    
    while (e.hasMoreElements()) {
        list.add(e.nextElement());
    }
    
    return list;
    
  } // getFileNames
  
  public int getFileSize(String name) {
    
    ZipEntry entry = (ZipEntry)zipEntries.get(name);

    if (entry != null) {
        // An entry whose size is not recorded reports -1 here, the same value as a name that is
        // not in the table.
        return (int)entry.getSize();
    }

    return -1;

  } // getFileSize
  
  public byte[] getFileContents(String name) {
    
    ZipEntry entry = (ZipEntry)zipEntries.get(name);
    int size;
    int tsize = 0;

    if (entry == null) {
        return null;
    }

    try (InputStream is = zipfile.getInputStream(entry)) {

        size = (int)entry.getSize();
        if (size == -1) {
            size = getFileSize(entry.getName());
        }

        byte bytes[] = new byte[size];

        // A read may return fewer bytes than asked for, so tsize advances by each count until size
        // bytes are in. If the stream ends early, the array is returned with its tail left as
        // zeros.
        while ((size-tsize) > 0) {
            int n = is.read(bytes, tsize, size-tsize);
            if (n == -1) {
                return bytes;
            }
            tsize += n; 
        }

        return bytes;

    } catch (IOException e) {

        // A read error gives null, the same result as an unknown name.
        return null;

    }

  } // getFileContents
  
  public void writeToFile(String name, String targetfilename) throws IOException {
      writeToFile(name, targetfilename, -1);
  }
  
  public void writeToFile(String name, String targetfilename, int buffersize) throws IOException {
    
    PropertyFile dd = PropertyFile.getDataDictionary();
    
    // An explicit positive buffersize wins; otherwise a positive "unzip.buffer.size" setting is
    // used, and failing that 10000.
    if (buffersize <= 0 && dd.getInt("unzip.buffer.size") > 0) {
        buffersize = dd.getInt("unzip.buffer.size");
    }
    if (buffersize <= 0) {
        buffersize = 10000;
    }

    ZipEntry entry = (ZipEntry)zipEntries.get(name);
    int size;
    int tsize = 0;

    if (entry == null) {
        return;
    }

    try (InputStream is = zipfile.getInputStream(entry);
         FileOutputStream os = new FileOutputStream(targetfilename, false)) {

      size = (int)entry.getSize();
      if (size == -1) {
          size = getFileSize(entry.getName());
      }
      // For example, with a 10000 buffer and a 4000-byte entry, the buffer shrinks to 4000 and one
      // read normally copies the whole entry.
      if (buffersize > size && size > 0) { // dont create larger buffer than needed
          buffersize = size;
      }

      byte bytes[] = new byte[buffersize];

      while ((size-tsize) > 0) {

          // Each chunk is written as soon as it is read, so memory use stays at one buffer. The
          // loop stops when tsize reaches the entry size or the stream ends.
          int n = is.read(bytes, 0, buffersize);

          if (n == -1) {
              break;
          }
          tsize += n;

          os.write(bytes, 0, n);

      }
    }

  } // writeToFile

  
}
