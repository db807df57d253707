/*
 * Manages the user records of a Jabber server, kept as one XML file per user under
 * serverDir/spool/serverHost and named by the URL-encoded, lower-cased username plus ".xml". Each
 * public method encodes the username first and builds that same path; reads go through getUserXML
 * or readUserXML to FileUtils.readFile, and writes go through setUserXML, which overwrites the
 * file. Password text is XML-escaped before it is written and unescaped when read back. Failures
 * come back as false or null instead of exceptions, except in readUserXML, which returns the
 * exception's text.
 */
package com.prilazo.utils;

import com.prilazo.common.BaseDataDictionary;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * This is a class for jabber server related utilities
 */
public class JabberServerUtils
{
    private char dirSep = BaseDataDictionary.DIRSEP;
    /**
     * Used by createUser for the registration stamp: date digits, a literal T, then the time with
     * colons.
     */
    private SimpleDateFormat jabberTimestampFormat = new SimpleDateFormat("yyyyMMdd'T'HH:mm:ss");

    private String serverDir = "";
    private String serverHost = "";
    
    public JabberServerUtils(String serverDir, String serverHost)
    {
        this.serverDir = serverDir;
        this.serverHost = serverHost;
    }
    
    public boolean updateUserPassword(String username, String password)
    {
        // Encoding keeps the name usable as one file name, e.g. "a b" becomes "a+b" and '/'
        // becomes an escape.
        String user = URLEncoder.encode(username);
        boolean retCode = true;
        String oldxml = "";
        
        try
        {
            // read in old password and replace
            oldxml = getUserXML( user );
        }
        catch( Exception ex )
        {
            retCode = false;
        }
        
        // A failed read skips the write, so the existing file is left untouched.
        if( retCode )
        {
            // Replaces the text before </password> with the escaped new password and removes the
            // span from <zerok to </zerok>, then writes the whole result in place of the old file.
            retCode =
                setUserXML
                (
                    user,
                    StringUtils.replace
                    (
                        StringUtils.replace
                        (
                            oldxml,
                            "([^>]*)</password>",
                            escapeXml(password)+"</password>",
                            true,
                            false
                        ),
                        "<zerok.*</zerok>",
                        "",
                        true,
                        false
                    )
                );
        }
        
        return retCode;
    }
    
    /**
     * Gets current password or null if user does not exist
     */    
    public String getUserPassword(String username)
    {
        String user = URLEncoder.encode(username);
        String retVal = null;
        
        try
        {
            String xml = getUserXML(user);
            // Takes the text captured by group 1 of the pattern, the characters just before
            // </password>, and undoes the escaping; a missing file or any other exception yields
            // null.
            retVal = unescapeXml(new StringUtils().getParen(xml, "([^>]*)</password>", 1));
        }
        catch( Exception ex )
        {
            retVal = null;
        }
        
        return retVal;
    }

    /**
     * Create a user with specified username/password.
     */
    public boolean createUser(String username, String password)
    {
        String user = URLEncoder.encode(username);
        // The password is escaped once and used in both password elements; the username element
        // holds the encoded name without lower-casing, and the last attribute is seconds since the
        // epoch (milliseconds divided by 1000).
        String xmlPassword = escapeXml(password);

        // create
        return setUserXML
        (
            user,
            "<xdb><password xmlns='jabber:iq:auth' xdbns='jabber:iq:auth'>"+
            xmlPassword+"</password>"+

            //extension : add user info
            "<query xmlns='jabber:iq:register' xdbns='jabber:iq:register'>"+
            "<username>"+user+"</username>"+
            "<password xmlns='jabber:iq:auth'>"+xmlPassword+"</password>"+
            "<x xmlns='jabber:x:delay' stamp='"+jabberTimestampFormat.format(new Date())+"'>registered</x>"+
            "</query>"+

            "<foo xmlns='jabber:x:offline' xdbns='jabber:x:offline'/>"+
            "<query xmlns='jabber:iq:last' "+
            "last='"+(new Date().getTime()/1000)+"' "+ // seconds long value
            "xdbns='jabber:iq:last'>"+
            "Disconnected"+
            "</query>"+
            "</xdb>"
        );
    }

    /**
     * Delete a user with specified username.
     */
    public boolean deleteUser(String username)
    {
        String user = URLEncoder.encode(username);
        boolean retCode = true;

        try
        {
            // FileUtils.deleteFile returns true when the file does not exist, so deleting an
            // unknown user reports success.
            retCode = FileUtils.deleteFile( serverDir+dirSep+"spool"+dirSep+serverHost+dirSep+user.toLowerCase()+".xml" );
        }
        catch( IOException ex ) { retCode = false; }

        return retCode;
    }

    /**
     * Gets XML for a user, or the error text if it cannot be read
     */
    public String readUserXML(String username)
    {
        String user = URLEncoder.encode(username);
        try
        {
            // An empty file comes back as null from FileUtils.readFile.
            return FileUtils.readFile( serverDir+dirSep+"spool"+dirSep+serverHost+dirSep+user.toLowerCase()+".xml" );
        }
        catch( FileNotFoundException ex ) { return ex.toString(); }
        catch( IOException ex ) { return ex.toString(); }
    }

    /**
     * Gets XML for a user
     */
    private String getUserXML(String user) throws FileNotFoundException, IOException
    {
        // gets user xml into for custom changes
        return FileUtils.readFile( serverDir+dirSep+"spool"+dirSep+serverHost+dirSep+user.toLowerCase()+".xml" );
    }

    /**
     * Escapes text for use as XML character data
     */
    private static String escapeXml(String text)
    {
        // A null input passes through as null.
        if( text == null ) return null;
        StringBuffer sb = new StringBuffer(text.length());
        for( int i = 0; i < text.length(); i++ )
        {
            char c = text.charAt(i);
            switch( c )
            {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&apos;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Turns XML character data back into text
     */
    private static String unescapeXml(String text)
    {
        if( text == null ) return null;
        // &amp; is replaced last, so escaped ampersands can't form new entities: "&amp;lt;", which
        // is what escapeXml makes of "&lt;", turns back into "&lt;", not "<".
        return text.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
            .replace("&apos;", "'").replace("&amp;", "&");
    }

    /**
     * Sets XML for a user
     */
    private boolean setUserXML(String user, String xml)
    {
        // puts in user xml for custom changes
        try
        {
            // Passing false replaces any existing file, so createUser on an existing name
            // overwrites that user's record.
            FileUtils.writeFile( serverDir+dirSep+"spool"+dirSep+serverHost+dirSep+user.toLowerCase()+".xml", xml, false );
            return true;
        }
        catch( IOException ex ) { return false; }
    }
}
