/*
 * Reads the raw parameter text of a request (the query string for GET, the body for any other
 * method) and keeps it as an ordered list of decoded name/value pairs, so order and duplicates
 * survive. The constructor runs readRequestBody and then performParse, which fill the public
 * requestBody and ordered fields that every lookup reads; lookups scan that list front to back.
 * For body "a=1&b=2&a=3", getParameterNames gives [a, b, a], getParameter("a") gives "1" and
 * getParameterValues("a") gives ["1", "3"].
 */
package com.prilazo.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.net.URLDecoder;
import java.util.ArrayList;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;

//
// this class deals with ordered post data
//

public class HttpOrderedParameters
{
    // http method type
    public static String METHOD_GET = "GET";
    public static String METHOD_POST = "POST";

    // regex for splitting request
    public static String SPLIT_PARAMS = "\\&";
    public static String SPLIT_NAME_VALUE = "\\=";

    // cached variables for manipulations
    public String requestBody = null;
    public ArrayList ordered = null;

	//
	// primary constructor
	//
    public HttpOrderedParameters(HttpServletRequest request) throws IOException
    {
        requestBody = readRequestBody(request);
        performParse(requestBody);
	}

    public ArrayList getParameterNames()
    {
        ArrayList ret = new ArrayList();
        for( int i = 0; i < ordered.size(); i++ )
        {
            ret.add(((String[])ordered.get(i))[0]);
        }
        return ret;
    }

    public ArrayList getOrderedParameters()
    {
        return ordered;
    }

    public String getParameter(String name)
    {
        for( int i = 0; i < ordered.size(); i++ )
        {
            if( ((String[])ordered.get(i))[0].equals(name) ) return ((String[])ordered.get(i))[1];
        }
        return null;
    }

    public String[] getParameterValues(String name)
    {
       ArrayList retVal = new ArrayList();
        for( int i = 0; i < ordered.size(); i++ )
        {
            if( ((String[])ordered.get(i))[0].equals(name) ) retVal.add(((String[])ordered.get(i))[1]);
        }
        // Returns an empty array, not null, when the name never occurs.
        return (String []) retVal.toArray(new String[0]);
    }

    // reads body of request... (doesn't matter if post or get)
    public String readRequestBody(HttpServletRequest request) throws IOException
    {
        // Any method other than exactly "GET" is read as a body, so for those the request's reader
        // is consumed here.
        if( request.getMethod().equals(METHOD_GET) )
        {
            return readGet(request);
        }
        else
        {
            return readPost(request);
		}
    }

    // parses body into arrays & parameters
    public void performParse(String body)
    {
        // A fresh list replaces any earlier one, so calling this again reparses from scratch
        // instead of appending.
        ordered = new ArrayList();
		String[] params = StringUtils.split(body, SPLIT_PARAMS);
		for( int i = 0; i < params.length; i++ )
		{
			String[] namevalue = StringUtils.split(params[i], SPLIT_NAME_VALUE);
			// Only pieces that split into exactly two parts are kept, so a piece with no '=' is
			// dropped; both name and value are URL-decoded with the single-argument decoder.
			if( namevalue.length == 2 ) ordered.add(new String[]{ URLDecoder.decode(namevalue[0]), URLDecoder.decode(namevalue[1]) });
		}
    }

    public String readGet(HttpServletRequest request) throws IOException
    {
        return StringUtils.nullString(request.getQueryString());
    }

    public String readPost(HttpServletRequest request) throws IOException
    {
        String data = "";

        BufferedReader reader = request.getReader();
        // A length of -1 means the length is unknown; then nothing is read and the empty string is
        // returned.
        if( request.getContentLength() != -1 )
        {
            // The length counts bytes, so a body with multibyte characters has fewer chars, and
            // one read may return only part of the body.
            char[] buf = new char[request.getContentLength()];
            int count = 0;
            int n;

            while( count < buf.length && (n = reader.read(buf, count, buf.length - count)) != -1 ) count += n;

            data = new String(buf, 0, count);
		}
		// The reader is closed in both branches, including when nothing was read.
		reader.close();

        return data;
    }


    public String getRequestBody()
    {
        return requestBody;
    }

}
