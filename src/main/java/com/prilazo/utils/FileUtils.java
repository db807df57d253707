package com.prilazo.utils;

import com.prilazo.logger.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Arrays;

/**
 * This is a class that contains misc. useful file-based functions.
 */
public class FileUtils
{
    /**
     * Reads contents of file into a string
     * @param path String  (path to filename for opening file)
	 * @return String (current contents of file, null if the file is empty)
     */
    public static String readFile(String path) throws FileNotFoundException, IOException
    {
        String ret = null;
        BufferedReader in = new BufferedReader( new InputStreamReader( new FileInputStream(path) ) );
        try
        {
            String str = "";
            while( (str = in.readLine()) != null ) ret = (ret == null ? "" : ret) +  str + "\n";
        }
        finally
        {
            in.close();
        }
		return ret;
    }

	/**
     * Writes lines to a file
     * @param path String  (path to filename for creating/opening the file)
	 * @param add boolean  (if true, appends to posibly already existing file)
	 * @param str String   (information to write to file)
	 * @throws IOException
	 */
	public static void writeFile(String path, String str, boolean add) throws IOException
	{
		FileWriter out = new FileWriter(path, add);
		try
		{
			out.write(str);
		}
		finally
		{
			out.close();
		}
	}

	/**
     * Writes bytes to a file
     * @param path String  (path to filename for creating/opening the file)
	 * @param add boolean  (if true, appends to posibly already existing file)
	 * @param buf byte[]   (information to write to file)
	 * @throws IOException
	 */
	public static void writeFile(String path, byte buf[], boolean add) throws IOException
	{
		FileOutputStream out = new FileOutputStream(path, add);
		try
		{
			out.write(buf);
		}
		finally
		{
			out.close();
		}
	}

	/**
     * Tells whether a filepath exists in directory structure
     * @param path String
	 * @return boolean If path exists, this returns true.
     */
    public static boolean fileExists( String path ) throws IOException
    {
		File file = new File( path );
		return file.exists();
    }

    /**
     * Gets a list of names of contained files
     * @param path String
     * @param filter String (a filter on what files should be returned in directory listing)
	 * @return String[] (list of contained filenames)
     */
    public static String[] getDirectoryListing( String path, String filter )
	  throws IOException
    {
        File dir = new File(path);
        String [] ret = null;
        ret = dir.list(new ListFilter( filter ));
        return ret;
    }
    public static String[] getOrderedDirectoryListing( String path, String filter )
	  throws IOException
    {
        String [] ret = getDirectoryListing(path, filter);
        if( ret != null )
        {
            Arrays.sort( ret );
        }
        return ret;
    }
    /**
     * Gets a list of names of contained files
     * @param path String
	 * @return String[] (list of contained filenames)
     */
    public static String[] getDirectoryListing( String path )
	  throws IOException
    {
        return getDirectoryListing( path, "" );
    }
	public static String[] getOrderedDirectoryListing( String path )
	  throws IOException
    {
        return getOrderedDirectoryListing(path, "");
    }

	/**
	 * Moves oldpath to newpath, falling back to copy and delete when renaming fails.
	 * @return boolean false if the source is missing, the target already exists or the move failed.
	 */
	public static boolean moveFile(String oldpath, String newpath)
      throws IOException
    {
        boolean newVal = false;
		if( fileExists(oldpath) && !fileExists(newpath) )
		{
            try
            {
	      		// get the file
    	  		File itemOld = new File(oldpath);
       			File itemNew = new File(newpath);
    	  		// see if can rename
    	  		newVal = itemOld.renameTo(itemNew);
      			if( !newVal )
      			{
          			newVal = copyFile(oldpath, newpath);
          			if( newVal )
          			{
          				newVal = deleteFile(oldpath);
          				// if the source could not be deleted, remove the copy again
          				if( !newVal ) deleteFile(newpath);
          			}
      			}
   			}
    		catch(Exception ex)
    		{
			  Log.logException(FileUtils.class, "moveFile ("+oldpath+" -> "+newpath+")", ex);        
    		}
		}
		Log.logDebug(FileUtils.class, "moveFile", "Final Value: "+newVal);

		return newVal;
		
    }
    /**
     * copies a file.
	 */
    public static boolean copyFile(String oldFile, String newFile)
      throws IOException
    {
        boolean retCode = true;

		// only copy if the source exists and the target does not
		if( fileExists(oldFile) && !fileExists(newFile) )
		{
            try
            {
         		// make the file
          		File newfile = new File(newFile);
          		newfile.createNewFile();
          		// connect streams
          		FileInputStream from = new FileInputStream(oldFile);
          		FileOutputStream to = null;
          		try
          		{
          			to = new FileOutputStream(newFile);
          			int read = 0;
          			byte buf[] = new byte[16];
          			while( (read=from.read(buf)) > -1 ) to.write(buf, 0, read);
          		}
          		finally
          		{
          			from.close();
          			if( to != null ) to.close();
          		}
      		}
      		catch(Exception ex)
      		{
          		retCode = false;
          		// a partial copy would block a later copy or move to this path
          		deleteFile(newFile);
      		}
		}
		else retCode = false;
        return retCode;
    }
    /**
     * Returns parent directory.
     */
    public static String getFileParent(String filename)
    {
        return (new File(StringUtils.nullString(filename))).getParent();
    }
    /**
     * Gets a path and returns just the file name
     */
    public static String getName(String filename)
    {
        return (new File(StringUtils.nullString(filename))).getName();
    }
    /**
     * Returns just the extension (from the filename)
     */
    public static String getExtension(String filename)
	{
		if( getName(filename).indexOf('.') == -1 ) return "";
		return StringUtils.replace( StringUtils.nullString(filename), ".*\\.(.*)$", "$1");
	}

    /**
     * Gets size of a file
     * @param filename String
     */
    public static long getSize(String filename)
    {
        return (new File(filename)).length();
    }
	/**
     * Gets full filename and returns the name less the extension
     */
    public static String getFileName(String filename)
	{
		return StringUtils.replace( StringUtils.nullString(filename), "(.*)\\..*$", "$1");
	}


	/**
	* Returns a text representation of the files size (kilobytes, megabytes, gigabytes).
	*/
	public static String getSizeQuality(int size)
 	{
		String chunkType = " bytes";
		float sizeChunks = (float)size;
		float roundedChunks;
		if( sizeChunks > 1024f )
		{
			sizeChunks = sizeChunks/1024f;
			chunkType = " kb";
		}
		if( sizeChunks > 1024f )
		{
			sizeChunks = sizeChunks/1024f;
			chunkType = " Mb";
		}
		if( sizeChunks > 1024f )
		{
			sizeChunks = sizeChunks/1024f;
			chunkType = " Gb";
		}
		// round out to one decimal place
		roundedChunks = (float)(Math.round(10*sizeChunks)/10.0);
		return roundedChunks+chunkType;
 	}

	/**
     * deletes a directory... sub-dir and files, everything.
	 * @param name String
	 * @return boolean If successful, this returns true.
     */
    public static boolean recursiveDelete( String name ) throws IOException
    {
		File dir = new File( name );
		if( dir.isDirectory() )
		{
	  		String[] children = getDirectoryListing(name);
	  		// an unreadable directory lists as null; deleting it then fails
	  		for( int i=0; children != null && i<children.length; i++ )
      		{
            	// requires recursive delete
          		recursiveDelete( name+File.separator+children[i] );
      		}
    	}
		// the directory is now empty so delete it
    	return FileUtils.deleteFile( name );
    }

	/**
     * Deletes a filepath from directory structure
     * @param path String
	 * @return boolean If successful, this returns true.
     */
    public static boolean deleteFile(String path) throws IOException
    {
	  	File file = new File(path);
	  	// only remove if already exists
	  	if( file.exists() )
	  	{
	  		// will not delete if is a directory and contents are not removed
	  		return file.delete();
      	}
	  	return true;
    }

	/**
     * make A DIR
	 * @param path String
	 * @return boolean If successful, this returns true.
     */
    public static boolean makeDirs( String path ) throws IOException
    {
		// NO FILENAME... JUST ABSOLUTE PATH
		return (new File(path)).mkdirs();
    }

	/**
     * make A DIR
	 * @param path String
	 * @return boolean If successful, this returns true.
     */
    public static boolean makeDir( String path ) throws IOException
    {
		// NO FILENAME... JUST ABSOLUTE PATH (only creates last sub-dir)
		return (new File(path)).mkdir();
    }

    /**
     * Gets an absolute path and returns an array containing file name split
	 * The second parameter is ignored.
     */
    public static String[] splitFileName(String path, String mode)
    {
		return splitFileName(path);
	}
    public static String[] splitFileName(String path)
    {
		String[] parts = StringUtils.split(FileUtils.getName(path), "\\.");
		String base = "";
		String ext = parts[parts.length-1];
		for( int i = 0; i < parts.length-1; i++ )
		{
			base += (i>0?".":"")+parts[i];
		}
		if( parts.length == 1 ) { base = ext; ext = ""; }
        return new String[] { base, ext };
    }

    /**
     * Strips a path slash from an absolute path and leaves filename
	 * The second parameter is ignored.
     */
    public static String removePathFromFilename(String filename, String sep)
    {
		return FileUtils.getName(filename);
    }

    /**
     * Strips a path slash from an absolute path and returns just the path
	 * The second parameter is ignored.
     */
    public static String returnJustPath(String filename, String sep)
    {
		return FileUtils.getFileParent(filename);
    }

  	/**
	 * Gets filename for writing... user may have caused bad characters to be used...
	 * this is used for running system commands which can cause problems with normal
	 * file filters for certain types of characters.  So this is used to scrub the viruulence
	 * from the slime.
	 */
	public static String getSafeFilename( String oldFilename )
	{
        String sanitized = StringUtils.replace( oldFilename, "\\\\|\\/| |\\.|;|:|\\||>|<", "_" );
		// remove any double underscores (can still be a problem if user tries)
		sanitized = StringUtils.replace( sanitized, "__", "_" );
		sanitized = StringUtils.replace( sanitized, "^_", "" );
		sanitized = StringUtils.replace( sanitized, "_$", "" );
		return sanitized;
	}

}
