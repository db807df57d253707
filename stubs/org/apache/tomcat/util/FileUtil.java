package org.apache.tomcat.util;

import java.io.File;

/**
 * Stand-in for the Tomcat 3 host container's file utility, which is not served: only patch,
 * which FileServer calls.
 */
public class FileUtil {
	/**
	 * Turns both separators into the platform's and folds repeated ones into one.
	 */
	public static String patch(String path) {
		String sep = String.valueOf(File.separatorChar);
		String patched = path.replace('/', File.separatorChar).replace('\\', File.separatorChar);
		while (patched.indexOf(sep + sep) != -1) {
			patched = patched.replace(sep + sep, sep);
		}
		return patched;
	}
}
