package com.prilazo.utils;

import javax.servlet.http.HttpServletRequest;

/**
 * This is a class for http related utility functions.
 */
public class HttpUtils
{
    /**
     * Returns a text name for the clients browser
     * @param browserDetailString String (looks at browser text identifier)
	 * @return String (name of browser)
     */
    public static String getBrowserDetails(String browserDetailString)
	{
        String browser = null;

        // Lets determine what browser the user is using.
        // Examples:
        // Mozilla/4.0 (compatible; MSIE 5.5; Windows 98; Win 9x 4.90; .NET CLR 1.0.3512)
        // Mozilla/5.0 (Windows; U; Windows NT 5.0; en-US; rv:0.9.1) Gecko/20010611 Netscape6/6.1
        // Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.0; Q312461)
        // Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.0; Windows 98; Win 9x 4.90; MSOCD; Hotbar 2.0; Hotbar 3.0)
        // Mozilla/4.76 [en] (X11; U; Linux 2.6.4-52mdk i686)
        // Mozilla/4.78 (Windows NT 5.0; U)
        //    the first word is the browser name and
        //   the related part of the string is: compatible;
        // TODO: what must happen is if browser=Mozilla then check further
		try
		{
            browser = browserDetailString.substring(0,browserDetailString.indexOf("(")-1).trim();
		    String word = "compatible;";
			int pos = browserDetailString.indexOf(word);
			if (pos != -1)
			{
                pos+= word.length();
				browser = browserDetailString.substring(pos,browserDetailString.indexOf(';',pos)).trim();
		    }
        }
		catch (Exception e) { }
        return browser;
	}


    /**
     * Returns a text name for the operating system
     * @param ua String (looks at browser text identifier)
	 * @return String (name of operating system)
     */
    public static String getOperatingSystem(String ua)
	{
		String result = null;
		try
		{
			String assume = ua.substring(ua.indexOf('('), ua.lastIndexOf(')'));
			int pos = 0;
			int size = 0;
			// try to iterate list of known possiblities
			if( pos <= 0 ) pos = assume.toLowerCase().indexOf("win");
			if( pos <= 0 ) pos = assume.toLowerCase().indexOf("mac");
			if( pos <= 0 ) pos = assume.toLowerCase().indexOf("x11");
			if( pos <= 0 ) pos = assume.toLowerCase().indexOf("linux");
			if( pos <= 0 ) pos = assume.toLowerCase().indexOf("unix");
			if( pos <= 0 ) pos = assume.toLowerCase().indexOf("dreamc");
			if( pos <= 0 ) pos = assume.toLowerCase().indexOf("amiga");
			// discover what/how many chars that it looks like...
			if( pos > 0 )
			{
				// find where the name ends
				if( size <= 0 ) size = assume.indexOf(';', pos) - pos;
				if( size <= 0 ) size = assume.indexOf(')', pos) - pos;
				if( size <= 0 ) size = assume.length() - pos;
				result = assume.substring(pos, pos+size);
			}
			else
			{
				result = assume;
			}
		}
		catch( Exception e ) { }
		return result;
	}

    /**
     * Returns the default mime type from the data dictionary.
     * @return String (mime type of request being processed)
     */
    public static String getMimeType(HttpServletRequest request)
	{ return PropertyFile.getDataDictionary().getString("DefaultMimeType"); }
}
