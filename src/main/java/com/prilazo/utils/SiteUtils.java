package com.prilazo.utils;

import com.prilazo.common.BaseDataDictionary;
import com.prilazo.logger.Log;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.naming.NamingException;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * General static utility methods (mostly web-related).
 * 
 * 
 */
public class SiteUtils{

	private static String KEY_TOMCAT_DIR = "dir.tomcat";
	private static String KEY_WEBAPPS_DIR = "dir.webapps";
	private static String KEY_APP_DIR = "app.directory";
	
	private static String DEFAULT_TOMCAT_DIR = "/home/httpd/tomcat";
	private static String DEFAULT_WEBAPPS_DIR = "webapps";
	
	/**
	 protected constructor so we don't get able to get instances
	 */
	protected SiteUtils() {
	}
	
	/**
	 * get the web root for webapps (or its replacement....)
	 * 
	 * default implementation uses the dir.tomcat root value from the
	 * server.cfg file and adds dir.webapps from the server.cfg file
	 * which defaults to "webapps"
	 * which leaves us with /home/httpd/tomcat/webapps/{app.directory}
	 * 
	 * @return the root of our repository for webfiles
	 */
	public static String getWebappRoot() {
		return getWebappRoot(KEY_APP_DIR);
	}

	/**
	 * get the web root for webapps (or its replacement....)
	 * 
	 * default implementation uses the dir.tomcat root value from the
	 * server.cfg file and adds dir.webapps from the server.cfg file
	 * which defaults to "webapps"
	 * which leaves us with /home/httpd/tomcat/webapps/{appDirKey}
	 * 
	 * @param appDirKey key for directory from the data dictionary
	 * 
	 * @return the root of our repository for webfiles
	 */
	public static String getWebappRoot(String appDirKey) {
		String ret = "";
		PropertyFile server = PropertyFile.getServer();
		PropertyFile dataDictionary = PropertyFile.getDataDictionary();
		
		String webappsRoot = getTomcatRoot() + BaseDataDictionary.DIRSEP
			+ StringUtils.nullReplace(server.getString(KEY_WEBAPPS_DIR), 
				DEFAULT_WEBAPPS_DIR);
		
		String appRoot = dataDictionary.getString(appDirKey);
		
		if (appRoot!=null) {
			ret = webappsRoot + BaseDataDictionary.DIRSEP + appRoot;
		} else {
			throw new NullPointerException(appDirKey 
				+ " not set in DataDictionary");
		}
				
		return ret;
	}
	
	/**
	 * get the web root for tomcat
	 * 
	 * @return tomcat web root
	 */
	public static String getTomcatRoot() {
		PropertyFile server = PropertyFile.getServer();
		return	StringUtils.nullReplace(
			server.getString(KEY_TOMCAT_DIR), 
				DEFAULT_TOMCAT_DIR);
	}
		
	/**
	 * get the current URL.
	 * 
	 * @param request the servlet request.  If no host is found in the 
	 * forwarding headers, it is taken from the host header.
	 * @return the apparent (externally visible) URL from which this
	 * request (page) was visited. <br>
	 * 
	 * @see SiteUtils#getUrl(String) - there is a genertic parse portion
	 * we can use to get a url string from other parts of a request
	 */
	public static String getUrl(HttpServletRequest request) {
		
		String ret = request.getHeader("x-forwarded-host");
		
		if (StringUtils.nullString(ret).equals("")) {
			ret = getUrl(request.getHeader("x-forwarded-server"));
		}

		if (StringUtils.nullString(ret).equals("")) {
			ret = getUrl(request.getHeader("via"));
		}
	
		if (StringUtils.nullString(ret).equals("")) {
			ret = request.getHeader("host");
		}

		return ret;
	}
	
	/**
	 * tries to parse a string for anything which looks like the 
	 * apparent (externally visible) URL from 
	 * which it was visited. 
	 * Host names which contain no "." don't count.
	 * 
	 * @param input anything.  needs to contain fragment that looks like a url
	 * 
	 * @return a url, null if none found.
	 */
	public static String getUrl(String input) {
		
		String ret = null;

		String[] urlList = 
			StringUtils.split(StringUtils.nullString(input), ",");
			
		if (urlList.length < 2) {
			return null;
		}
			
		String prefixToTest = null;
		for (int i=urlList.length-1; i>=0; i--) {
				
			String[] parts = StringUtils.split(urlList[i], " ");
			if (parts == null) {
				continue;
			}
			prefixToTest = parts[parts.length - 1];
				
			int dotIndex = prefixToTest.indexOf(".");
			int topDomainPos = prefixToTest.lastIndexOf(".");
			int topDomainOffset = 0;
			
			if (topDomainPos != -1) {
				topDomainOffset = 
					prefixToTest.length() - topDomainPos;
			}
				
			if (topDomainPos != -1 &&
				(topDomainOffset >= 2 || topDomainOffset <= 4)) {
				ret = prefixToTest;
				break;
			}
			prefixToTest = null;
		}
			
		return ret; 
	}
	
	
	/**
	 * get the current site id,
	 * based on host name as defined in the sites table.<br>
	 * 
	 * @param request the servlet request.  If no host is found in the 
	 * forwarding headers, it is taken from the host header.
	 * 
	 * @return the site id or 1 if not found (or any error)
	 */
	public static int getSiteId(HttpServletRequest request) {
		int siteId = 1;
		
		Connection conn = null;
		
		try {
			conn = DatabaseUtils.getDatabaseConnection();
			siteId = getSiteId(request, conn);		

		} catch (SQLException e) {
			Log.logException(
				SiteUtils.class, "getSiteId", e);
		} catch (NamingException e) {
			/* 
			 * this is OK, we'll just return the dafault
			 */
			Log.logException(
				SiteUtils.class, "getSiteId", e);
		} finally {
			if (conn != null) {
				try {
					conn.close();
				} catch (SQLException e) {
					Log.logException(
						SiteUtils.class, "getSiteId", e);
				}
			}
		}
						
		return siteId;
	}
	
	/**
	 * get the current site id,
	 * based on host name as defined in the sites table.<br>
	 * 
	 * @param request the servlet request.  If no host is found in the 
	 * forwarding headers, it is taken from the host header.
	 * @param conn an open db connection which we can use to lookup site id
	 * from the sites table.
	 * 
	 * @return the site id or 1 if not found (or any error)
	 */
	public static int getSiteId(HttpServletRequest request, Connection conn) {

		int siteId = 1;
		
		try {
			
			boolean sitesExists = false;
			boolean siteUrlAliasesExists = false;
			
			ResultSet rs = conn.getMetaData().getTables(
				null, null, "sites", 
				new String[] {"TABLE"});
	        if (rs.next()) {
				sitesExists = true;
	        }
	        rs.close();
	        
			rs = conn.getMetaData().getTables(
				null, null, "siteUrlAliases", 
				new String[] {"TABLE"});
			if (rs.next()) {
				siteUrlAliasesExists = true;
	        }
			rs.close();
			
			if (sitesExists) {
				PreparedStatement ps = null;
				String getUrlSql = 
					"SELECT siteId FROM sites WHERE url=?";

				if (siteUrlAliasesExists) {
					getUrlSql = 
					"SELECT s.siteId FROM sites s "
					+ "LEFT JOIN siteUrlAliases a ON a.siteId=s.siteId "
					+ "WHERE s.url=? OR a.urlAlias=?";
				}
				
				String url = SiteUtils.getUrl(request);
								
				ps = conn.prepareStatement(getUrlSql);
				try {
					ps.setString(1, url);
					if (siteUrlAliasesExists) {
						ps.setString(2, url);
					}
					rs = ps.executeQuery();
					if (rs.next()) {
						siteId = rs.getInt("siteId");
					}
					rs.close();
				} finally {
					// closing the statement also closes its result set
					ps.close();
				}
			}		

		} catch (SQLException e) {
			Log.logException(
				SiteUtils.class, "getSiteId", e);
		}
						
		return siteId;	
	}
	
	/**
	 * Generic redirect with forward.
 	 * 
 	 * @param context the servlet context of the requestor
	 * @param request the current servlet request
	 * @param response the current servlet response
	 * @param target the target page (usually .jsp)
	 * 
	 * @exception IOException if an I/O problem occurs
         * @exception ServletException if a ServletException problem occurs
	 */
	public static void redirect(ServletContext context, 
		HttpServletRequest request, HttpServletResponse response,
			String target) 
				throws IOException, ServletException {

		context.getRequestDispatcher(target).forward(request, response); 
		
	}

	/**
	 * Write result (and type) to the log as debug message
	 * 
	 * @param type the type of result
	 * @param result the result
	 */
	public static void log(String type, String result) {
		Log.logDebug(SiteUtils.class, "log", type + " " + result);		
	}
	
	/**
	 * Write result to the log as debug message
	 * 
	 * @param result the result
	 */
	public static void log(String result) {
		log("", result);		
	}
		
	/**
	 * checks for cache-control or pragma: no-cache headers
	 * 
	 * @param request the servlet request to check
	 * 
	 * @return true if force reload requested
	 */
	protected static boolean reloadRequested(HttpServletRequest request) {
		
		boolean ret = false;
		
		/*
		 * have to check both cache-control and pragma
		 * due to inconsistent browser compliance
		 */
		if (StringUtils.nullString(request.getHeader("cache-control")).equals(
			"no-cache") || StringUtils.nullString(
				request.getHeader("pragma")).equals("no-cache")
					) {
			ret = true;
		}
		
		return ret;
	}
}
