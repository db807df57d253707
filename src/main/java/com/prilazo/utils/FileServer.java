/*
 * Streams a file from disk into a servlet response. serveFile first checks the path and answers
 * 404 when it cannot be resolved, fails the traversal check or cannot be opened. It then sets the
 * content type, length, disposition and modification headers and hands an open stream to
 * serveStream. serveStream copies bytes or, when the response already uses a writer, decoded
 * characters. True means the body was copied; false means an error page was sent or the socket
 * failed.
 */
package com.prilazo.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.Reader;
import java.net.SocketException;

import javax.servlet.ServletContext;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.tomcat.util.FileUtil;

//******************************************************************************************************
//  Purspose Of Class: This class is used to serve static files from a servlet
//
//  Description Of Class: All Static files Should Be Sent To The User Via This Class
//                        This Class Should Never Be Instantised, It's Methods Are Accessed Statically
//
//******************************************************************************************************

public class FileServer
{

	public static boolean serveFile(String fileName, HttpServletRequest request, HttpServletResponse response, ServletContext context)
	throws IOException
	{
		return( serveFile( fileName, request, response, context, false ) );
	}

	public static boolean serveFile(String fileName, HttpServletRequest request, HttpServletResponse response, ServletContext context, boolean sendAsAttachment )
	throws IOException
	{

		File file = new File( fileName );	// The file To Serve
		// Fixed at false, so on Windows the path check always ignores case.
		boolean case_sensitive = false; 	// Whether COnversion is Case Sensitive
		String path = file.getAbsolutePath(); 
		String canonicalPath = null;
		try
		{
			canonicalPath = file.getCanonicalPath();
		}
		catch (IOException e)
		{
			response.sendError(HttpServletResponse.SC_NOT_FOUND, "File Not Found<br />"+request.getRequestURI());
			return false;
		}

		String check = FileUtil.patch(path);
		// On Windows the patched absolute path must match the canonical path. On other systems any
		// '..' in the patched path, even inside a file name, gets a 404.
		if ( File.separatorChar == '\\' )
		{

			if ( case_sensitive )
			{

				if ( !check.equals( canonicalPath ) )
				{
					response.sendError(HttpServletResponse.SC_NOT_FOUND);
					return false;
				}

			}
			else
			{

				if ( !check.equalsIgnoreCase(canonicalPath))
				{
					response.sendError(HttpServletResponse.SC_NOT_FOUND);
					return false;
				}

			}

		}
		else
		{

			if ( check.indexOf("..") != -1 )
			{
				response.sendError(HttpServletResponse.SC_NOT_FOUND);
				return false;
			}

		}

		String mimeType = context.getMimeType(file.getName());
		if ( mimeType == null )
		{
			mimeType = "application/octet-stream";
		}

		String disposition = "inline";
		if ( sendAsAttachment )
		{
			disposition = "attachment";
		}

		response.setContentType(mimeType);
		response.setContentLength((int) file.length());
		// The name after the last separator is used; with no separator, lastIndexOf gives -1 and
		// the whole name is used. For example, /srv/files/report.pdf on a '/' system becomes
		// report.pdf.
		response.setHeader("Content-Disposition", disposition + "; filename=" + fileName.substring( fileName.lastIndexOf( File.separator ) + 1 ));
		response.setDateHeader("Last-Modified",file.lastModified());

		FileInputStream fileinputstream = null;
		try
		{
			fileinputstream = new FileInputStream( file );
			serveStream( fileinputstream, request, response );
			return true;
		}
		catch( FileNotFoundException fe )
		{
			String enc;
			// Inside an include, the included resource's URI from the standard include attribute
			// is reported instead of the outer request's URI.
			if ( ( enc = ( String ) request.getAttribute("javax.servlet.include.request_uri") ) == null )
				enc = request.getRequestURI();
			response.sendError( HttpServletResponse.SC_NOT_FOUND, "File Not Found<br />" + enc );
			return false;
		}
		catch ( SocketException se )
		{
			// A socket failure while copying gives false with no error page.
			return false;
		}
		finally
		{

			if ( fileinputstream != null )
			{
				fileinputstream.close();
			}

		}

	}

	/**
	 * getOutputStream throws IllegalStateException once the writer has been taken, so the copy
	 * switches to the writer. The boolean returned here is ignored by serveFile.
	 */
	private static boolean serveStream(InputStream in, HttpServletRequest request, HttpServletResponse response)
	throws IOException
	{

		// fall back to the writer if the output stream is not available
		try
		{
			serveStreamAsStream(in,response.getOutputStream());
			return true;
		}
		catch (IllegalStateException ise)
		{
			serveStreamAsWriter(in,response.getWriter());
		}
		return false;

	}

	private static void serveStreamAsWriter(InputStream in, PrintWriter out)
	throws IOException
	{

		Reader ir = new InputStreamReader(in);

		char[] chars = new char[1024];
		int len=0;

		while ((len = ir.read(chars, 0, chars.length)) != -1)
		{
			out.write(chars, 0, len);
		}

	}

	private static void serveStreamAsStream(InputStream in, OutputStream out)
	throws IOException
	{

		byte[] bytes = new byte[1024];
		int len=0;

		// read can return fewer bytes than the buffer holds, so only len are written; a 2500-byte
		// file goes out as 1024, 1024 and 452.
		while ((len = in.read(bytes, 0, bytes.length)) != -1)
		{
			out.write(bytes, 0, len);
		}

	}

}
