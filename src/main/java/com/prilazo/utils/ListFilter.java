/*
 * Accepts file names that contain the given text; an empty or "*" filter accepts every name.
 */
package com.prilazo.utils;

import java.io.File;
import java.io.FilenameFilter;

public class ListFilter implements FilenameFilter
{

	private String filter;

	public ListFilter(String fNamePart){
		filter = fNamePart;
	}
	
	public boolean accept(File dir, String name){
 		return (name.indexOf(filter) >= 0 || filter.equals("") || filter.equals("*"));
	}
}
