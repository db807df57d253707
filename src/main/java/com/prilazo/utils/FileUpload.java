package com.prilazo.utils;

import com.prilazo.common.BaseDataDictionary;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.Principal;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletInputStream;
import javax.servlet.ServletRequest;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.commons.fileupload.DiskFileUpload;
import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUploadBase;
import org.apache.commons.fileupload.FileUploadException;

/**
 * Wraps a multipart HttpServletRequest, parsing its form fields and uploaded files
 * while passing all other request calls through to the original request.
 */
public class FileUpload implements HttpServletRequest
{
	private HttpServletRequest request;

	private int numberOfFiles;
	private Hashtable parameters;
    private List fileItems;

    public static boolean isMultipart(HttpServletRequest request) throws IOException
	{
    	return FileUploadBase.isMultipartContent(request);
	}

    public FileUpload(HttpServletRequest request) throws IOException
    {
      this(request, -1, -1, null);
    }

     /**
      * Parses the multipart request. Non-positive sizes and a null directory leave the
      * upload library's defaults in place.
      * Throws IOException if the request cannot be parsed.
      */
     public FileUpload(HttpServletRequest request, int limitRequestSize, int inMemorySize, String directory) throws IOException
     {
		 this.request = request;

			try
			{
				DiskFileUpload d = new DiskFileUpload();
				if( limitRequestSize > 0 ) d.setSizeMax( limitRequestSize );
				if( inMemorySize > 0 ) d.setSizeThreshold( inMemorySize );
				if( directory != null ) d.setRepositoryPath( directory );

				fileItems = d.parseRequest(request);
				FileItem fi = null;
				this.parameters = new Hashtable();
				this.numberOfFiles = 0;
				for( int i = 0; fileItems != null && i < fileItems.size(); i++ )
				{
					fi = (FileItem)fileItems.get(i);
					if( !fi.isFormField() )
					{
						numberOfFiles++;
					}
					String name = fi.getFieldName();
					ArrayList items = new ArrayList();
					if( parameters.get(name) != null )
					{
						items = (ArrayList)parameters.get(name);
					}
					items.add(fi);
					parameters.put(fi.getFieldName(), items);
				}
			}
			catch( FileUploadException e )
			{
				throw new IOException( e.toString() );
			}
     }


	 /**
	  * Returns the number of uploaded files (items that are not plain form fields).
	  */
	 public int getFileCount()
	 {
		 return this.numberOfFiles;
	 }

	 /**
	 * Gets the first item stored for a parameter name.
	 * @param name String
	 * @return FileItem (null if there is none)
	 */
	public FileItem getFileItem(String name)
	{
		ArrayList items = (ArrayList)parameters.get(name);
		if( items != null && items.size() != 0 )
		{
			return (FileItem)items.get(0);
		}
		return null;
	}

	/**
	 * Checks whether a parameter name corresponds to a filename (this if the parameter
	 * was part of a file upload)
	 * @return boolean value (true if it can be used as a filename)
	 */
	public boolean isFile(String name)
	{
		FileItem fi = getFileItem(name);
		if( fi == null ) return false;
		return !fi.isFormField();
	}
	/**
	 * Gets a filename for a specific file parameter name
	 * @param name String
	 * @return String value
	 */
	public String getFileName(String name)
	{
		FileItem fi = getFileItem(name);
		if( fi == null ) return null;
		return FileUpload.removeDirectory(fi.getName());
	}

	/**
	 * Gets the name part of the uploaded filename for the specified parameter name.
	 * @param name String
	 * @return String value
	 */
	public String getFileBaseName(String name)
	{
		return FileUtils.getFileName(this.getFileName(name));
	}

	/**
	 * Gets the extension of the uploaded filename for the specified parameter name.
	 * @param name String
	 * @return String value
	 */
	public String getFileExtension(String name)
	{
		FileItem fi = getFileItem(name);
		if( fi == null ) return null;
		return FileUtils.getExtension(fi.getName());
	}

	/**
	 * Gets the size of the uploaded file for the specified parameter name.
	 * @param name String
	 * @return long value (-1 if there is no such parameter)
	 */
	public long getFileSize(String name)
	{
		FileItem fi = getFileItem(name);
		if( fi == null ) return -1;
		return fi.getSize();
	}

    public void saveFile(String key, String path) throws Exception
    {
		FileItem fi = getFileItem(key);
		if( fi == null ) return;
		int pos = path.lastIndexOf(BaseDataDictionary.DIRSEP);
		// create the parent directories before writing
		if( pos != -1 ) new File(path.substring(0, pos)).mkdirs();
		fi.write(new File(path));
	}

	/**
	 * Gets just the filename (no path will be included).
	 * @param fullpath String  (should include path to filename)
	 * @return String (the filename without its directory)
	 */
	public static String removeDirectory(String fullpath)
	{
  		String newpath = fullpath;
  		if(newpath.indexOf("/") != -1) newpath = newpath.substring(newpath.lastIndexOf("/") + 1,newpath.length());
  		if(newpath.indexOf("\\") != -1) newpath = newpath.substring(newpath.lastIndexOf("\\") + 1,newpath.length());
  		return newpath;
	}


	/**
	 * Returns the real request that was passed in to the class originally.
	 */
	public HttpServletRequest getRequest() { return this.request; }

	public String getParameter(String name)
	{
		FileItem fi = getFileItem(name);
		if( fi == null ) return null;
		return fi.getString();
	}
	public String getParameter(String name, String encoding) throws UnsupportedEncodingException
	{
		FileItem fi = getFileItem(name);
		if( fi == null ) return null;
		return fi.getString(encoding);
	}
	public Enumeration getParameterNames()
	{
		return parameters.keys();
	}

	public String[] getParameterValues(String name)
	{
		ArrayList items = (ArrayList)parameters.get(name);
		if( items != null && items.size() != 0 )
		{
			String[] ret = new String[items.size()];
			for( int i = 0; i < items.size(); i++ )
			{
				ret[i] = ((FileItem)items.get(i)).getString();
			}
			return ret;
		}
		return null;
	}
	public Object getAttribute(String name) { return request.getAttribute(name); }
	public Enumeration getAttributeNames() { return request.getAttributeNames(); }
	public String getAuthType() { return request.getAuthType(); }
	public String getCharacterEncoding() { return request.getCharacterEncoding(); }
	public int getContentLength() { return request.getContentLength(); }
	public String getContentType() { return request.getContentType(); }
   	public String getContextPath() { return request.getContextPath(); }
	public Cookie[] getCookies() { return request.getCookies(); }
	public long getDateHeader(String p0) { return request.getDateHeader(p0); }
	public String getHeader(String p0) { return request.getHeader(p0); }
	public Enumeration getHeaderNames() { return request.getHeaderNames(); }
	public Enumeration getHeaders(String p0) { return request.getHeaders(p0); }
	public ServletInputStream getInputStream() throws IOException { return request.getInputStream(); }
	public int getIntHeader(String p0) throws NumberFormatException { return request.getIntHeader(p0); }
	public Locale getLocale() { return request.getLocale(); }
	public Enumeration getLocales() { return request.getLocales(); }
	public String getMethod() { return request.getMethod(); }
	public String getPathInfo() { return request.getPathInfo(); }
	public String getPathTranslated() { return request.getPathTranslated(); }
	public String getProtocol() { return request.getProtocol(); }
	public String getQueryString() { return request.getQueryString(); }
	public BufferedReader getReader() throws IOException { return request.getReader(); }
	public String getRealPath(String p0) { return request.getRealPath(p0); }
	public String getRemoteAddr() { return request.getRemoteAddr(); }
	public String getRemoteHost() { return request.getRemoteHost(); }
	public String getRemoteUser() { return request.getRemoteUser(); }
	public RequestDispatcher getRequestDispatcher(String p0) { return request.getRequestDispatcher( p0 ); }
	public String getRequestURI() { return request.getRequestURI(); }
	public String getRequestedSessionId() { return request.getRequestedSessionId(); }
	public String getScheme() { return request.getScheme(); }
	public String getServerName() { return request.getServerName(); }
	public int getServerPort() { return request.getServerPort(); }
	public String getServletPath() { return request.getServletPath(); }
	public HttpSession getSession(boolean p0) { return request.getSession(p0); }
	public HttpSession getSession() { return request.getSession(); }
	public Principal getUserPrincipal() { return request.getUserPrincipal(); }
	public boolean isRequestedSessionIdFromCookie() { return request.isRequestedSessionIdFromCookie(); }
	public boolean isRequestedSessionIdFromURL() { return request.isRequestedSessionIdFromURL(); }
	public boolean isRequestedSessionIdFromUrl() { return request.isRequestedSessionIdFromUrl(); }
	public boolean isRequestedSessionIdValid() { return request.isRequestedSessionIdValid(); }
	public boolean isSecure() { return request.isSecure(); }
	public boolean isUserInRole(String p0) { return request.isUserInRole(p0); }
	public void removeAttribute(String p0) { request.removeAttribute(p0); }
	public void setAttribute(String p0, Object p1) { request.setAttribute(p0, p1); }
}
