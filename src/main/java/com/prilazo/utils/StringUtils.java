package com.prilazo.utils;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;

import org.apache.regexp.RE;
import org.apache.regexp.RESyntaxException;

/**
 * General String services
 * Abstract class for globally available utility methods.
 * 
 * 
 */

public class StringUtils {
	
	/**
	 * consolidate string[] to a string with the given separator between elements
	 * 
	 * @param subject the array to be converted
	 * @param sep the separator (e.g., comma, pipe)
	 */
	public static String join(Object[] subject, String sep) {
		return join(subject, sep, false, null);
	}

	/**
	 * consolidate string[] to a string with the given separator between elements
	 * 
	 * @param subject the array to be converted
	 * @param sep the separator (e.g., comma, pipe)
	 * @param skipNulls whether or not to skip adding the null string to the join
	 * @param defaultValue the default value to use when encountering null values
	 */
	public static String join(Object[] subject, String sep, boolean skipNulls, String defaultValue) {
		String ret = "";
		String mySep = "";
		
		if (subject!=null) {
			for (int i=0; i<subject.length; i++) {
				if (subject[i]!=null) {
					ret += mySep + subject[i].toString();
					mySep = sep;
				} else { 
					if (!skipNulls) {
						if (defaultValue!=null) {
							ret += mySep + defaultValue;
						} else {
							ret += mySep + "";
						}
						mySep = sep;
					}
				}
			}
		}
		return ret;
	}

	/**
	 * consolidate string[] to a string with the given separator between elements
	 * 
	 * @param subject the array to be converted
	 * @param sep the separator (e.g., comma, pipe)
	 */
	public static String join(int[] subject, String sep) {
		return join(subject, sep, false, null);
	}

	/**
	 * consolidate string[] to a string with the given separator between elements
	 * 
	 * @param subject the array to be converted
	 * @param sep the separator (e.g., comma, pipe)
	 * @param skipNulls whether or not to skip adding the null string to the join
	 * @param defaultValue the default value to use when encountering null values
	 */
	public static String join(int[] subject, String sep, boolean skipNulls, String defaultValue) {
		String ret = "";
		String mySep = "";
		
		if (subject!=null) {
			for (int i=0; i<subject.length; i++) {
				try {
					ret += mySep + String.valueOf(subject[i]);
					mySep = sep;
				} catch (NullPointerException npe) {
					if (!skipNulls) {
						if (defaultValue!=null) {
							ret += mySep + defaultValue;
						} else {
							ret += mySep + "";
						}
						mySep = sep;
					}
				}
			}
		}
		return ret;
	}
	
	/**
	 * separate strings using a regular expression
	 * 
	 * this is safe to use with reserved words 
	 * such as dollar-sign ($) 
	 * -- they are handled automatically by RE class
	 * 
	 * @param input the string to be separated
	 * @param sep the separator (regex)
	 */
	public static String[] split(String input, String sep) {
		String[] ret = null;
		
		if (input!=null && sep!=null) {
			try {
				RE re = new RE(sep);
				ret = re.split(input);
			} catch (RESyntaxException e) {
				// cannot create regex string from sep - ignore
			}
		}
		return ret;
	}
	
	/**
	 * Global string replacement.  Uses regular expressions.<br>
	 * Special characters will require escaping as 
	 * necessary consistent with regex rules.<br>
	 * Note the $ is allowed and can be used to specify entire matched string). 
	 * String methods use perl5.
	 * 
	 * @param target the big input string
	 * @param pattern what to target
	 * @param replacement replacement
	 */
	public static String replace(String target, String pattern, 
		String replacement) {
			return replace(target, pattern, replacement, true, true);
	}
	
	/**
	 * First-instance-only string replacement.
	 * Uses regular expressions.<br>
	 * Special characters will require escaping as 
	 * necessary consistent with regex rules.<br>
	 * Note the $ is allowed and can be used to specify entire matched string). 
	 * String methods use perl5.
	 * 
	 * @param target the big input string
	 * @param pattern what to target
	 * @param replacement replacement
	 */
	public static String replaceFirst(String target, String pattern, 
		String replacement) {
			return replace(target, pattern, replacement, false, true);
	}

	/**
	 * Global string replacement.  Uses regular expressions.<br>
	 * Special characters will require escaping as 
	 * necessary consistent with regex rules.<br>
	 * Note the $ is allowed and can be used to specify entire matched string). 
	 * String methods use perl5.
	 * 
	 * @param target the big input string
	 * @param pattern what to target
	 * @param replacement replacement
	 * @param replaceAll true if all occurances replaced,
	 * false if just first occurance replaced
	 * @param ignoreCase ignore case
	 */
	public static String replace(String target, String pattern, 
		String replacement, boolean replaceAll, boolean ignoreCase) {
			return replace(target, pattern, replacement, replaceAll, ignoreCase, 
				false);
	}


	/**
	 * String replacement.  Uses regular expressions.<br>
	 * Special characters will require escaping as 
	 * necessary consistent with regex rules.<br>
	 * Note the $ is allowed and can be used to specify entire matched string). 
	 * String methods use perl5.
	 * 
	 * @param target the big input string
	 * @param pattern what to target
	 * @param replacement replacement
	 * @param replaceAll true if all occurances replaced,
	 * false if just first occurance replaced
	 * @param ignoreCase ignore case
	 * @param noParenSubst suppress substitution of matched (parenthetical) 
	 * subexpressions into replacement string.
	 * if you plan to use $x formatting in the replacement string without 
	 * escaping, you should set this param to true.
	 */
	public static String replace(String target, String pattern,
		String replacement, boolean replaceAll, boolean ignoreCase, 
			boolean noParenSubst) {
		String ret = null;
		
		if (target!=null && pattern!=null) {
			try {
				
				RE re = new RE(pattern);

				if (ignoreCase) {
					re.setMatchFlags(RE.MATCH_SINGLELINE | RE.MATCH_CASEINDEPENDENT);
				} else {
					re.setMatchFlags(RE.MATCH_MULTILINE);				
				}
				int replaceFlag = RE.REPLACE_ALL;
				
				if (!replaceAll) {
					// replace the first occurrence only
					replaceFlag = replaceFlag | RE.REPLACE_FIRSTONLY;
				}
				
				if (noParenSubst) {
					replaceFlag = 
						replaceFlag | RE.REPLACE_BACKREFERENCES;
				} else {
				
					/*
					 * call match method so we can strip parens...
					 */
					
					if (re.match(target)) {
				
						/*
						 * check for subexpressions (up to 9 supported)
						 * and replace them into the replacement string
						 * (parenthetical groups in the pattern)
						 */
					
						for (int i=0;i<=9;i++) {
							if (re.getParenCount()>=i) {
								replacement = replace(
									replacement, "\\$" + String.valueOf(i), 
										re.getParen(i));
							}
						}						
					}
				}
				ret = re.subst(target, replacement, replaceFlag);
				
			} catch (RESyntaxException e) {
				// cannot create regex string from pattern - ignore
				ret = target;
			}
		}
		return ret;
	}

	
	/**
	 * Get parenthetical subexpression from a string.  Uses regular expressions.<br>
	 * Special characters will require escaping as 
	 * necessary consistent with regex rules.<br>
	 * WILL treat subpatterns in parens (the ones you want to grab!) specially.<br>
	 * String methods use perl5.
	 * 
	 * @param target the string to search
	 * @param pattern the regex to use for match
	 * @param parenIndex the subpattern you want to grab (from 1)
	 */
	public String getParen(String target, String pattern,
		int parenIndex) {
		String ret = "";
		
				
		try {
			
			RE re = new RE(pattern);
			re.setMatchFlags(RE.MATCH_SINGLELINE);	
				
			re.match(target);
			if(parenIndex>=0 && parenIndex<=re.getParenCount()) {
				ret = re.getParen(parenIndex);
			}
				
		} catch (RESyntaxException e) {
			// cannot create regex string from pattern - ignore
		}
		return ret;
	}

	/**
	 * separate a string at each occurrence of the delimiter.
	 * No regular expressions are used.
	 * 
	 * @param input the string to be separated
	 * @param deLimiter the separator
	 */
	public static String[] split2(String input, String deLimiter) {
		String[] ret = null;
		
		if (input!=null && deLimiter!=null) {
		
			ArrayList alist = new ArrayList();
			String currentString = input;
			int pos;
			boolean stringReady = true;
	
			while (stringReady) {
				stringReady = (currentString.indexOf(deLimiter) != -1);
	
				if (!stringReady) {
					alist.add(currentString);
				} else {
					pos = currentString.indexOf(deLimiter);
					alist.add(currentString.substring(0, pos));
					currentString = 
						currentString.substring(pos + deLimiter.length(), currentString.length());
				}
			}
			
			ret = (String[]) alist.toArray(new String[0]);
		}
		return ret;
	}

	/**
	 * decode a hex number to an Int
	 * 
	 * @param hex a string representing a hex number (e.g. cf34)
	 */
	public static int hexDecode(String hex) throws NumberFormatException { 
		 return Integer.decode("0x" + hex).intValue();
	}	

	/**
	 * inverse of typical urlEncode.  Replaces code points of the form %xy 
	 * (x and y in the range 0-9, a-f, A-F) with the ASCII character value
	 * 
	 * @param str the string to be decoded
	 */
	public static String urlDecode(String str) {

		if (str==null) { return null; }
		
		char charCode = '\0';
		String code = "";
		String ret;
		int i = 0;
		
		try {
			
			ret = "";
		
			while (i < str.length()) {
				charCode = str.charAt(i);
				
				if (charCode == '%') {
					code = "";
					i++;
	 
					if (i < str.length()) {	
						code +=  str.charAt(i);
					}
					
					i++;	
					
					if (i < str.length()) {	
						code += str.charAt(i);
					}
	
					if (!code.equals("")) {
						charCode = (char) hexDecode(code);
						ret += charCode;
					}
		
				} else {
					if (charCode == '+') {
						charCode = ' ';
					}		
					ret +=  charCode;
				}
				i++;
			}
			
		} catch (Exception e) {
			ret = null;

       		}
          	return ret;
     	}	

	/**
	 * use with care -- this is a one-to-one replace of 
	 * characters outside the work safe set.
	 * 
	 * @param target string to be "cleaned"
	 */
	public static String htmlEncode(String target) {

		if (target==null) { return null; }
		
     	StringBuffer buff = new StringBuffer();
     	
        char[] temp = new char[target.length()];
        
        /* copy sequence characters into array */
        target.getChars(0, temp.length, temp, 0);
        
        for (int i = 0; i < temp.length; i++) {
        	
        	char currentChar = temp[i];
	        
        	char nextChar = '.';
        	
	        if (i < temp.length - 1) {
	        	nextChar = temp[i + 1];
	        }
	        
	        String replacementString = null;
	        
	        if (currentChar >= 127 || 
	        		currentChar == '"' ||
	        		currentChar == '&' ||
	        		currentChar == '<' ||
	        		currentChar == '>') {
	        	
	        	/* only encode & if next char is not # (already encoded) */
	        	
	        	if (!(currentChar == '&' && nextChar == '#')) {
	                // we found a character out of our ascii range
	                // create an entity for it
	                replacementString = 
	                    "&#" + String.valueOf((int) currentChar) + ";";
	            }
	        }
	
	        if (replacementString == null) {        
				// no replacement was created -- use character
				// as is
				replacementString = String.valueOf(currentChar);
			}
			
			// append replacement string (ecentially the same character)
			// to output buffer
			buff.append(replacementString);
		}
     	
     	return buff.toString();
	}
	
	/**
	 * simple string function - do not convert null to "null"
	 * of course we should make EVERY java object impl. a toString() method
	 * for convenience!
	 * @param subject the string to inspect
	 */
	public static String nullString(String subject) {
		String ret = nullReplace(subject, "");
		
		return ret;
	}
	
	/**
	 * only replace null strings
	 * 
	 * @param input string to inspect
	 * @param replacement string to use in place of nulls
	 */
	public static String nullReplace(String input, String replacement) {
		String ret = input;
		
		if (input==null) {
			ret = replacement;
		}
		
		return ret;
	}
	
	/**
	 * replace given string with the given replacement string
	 * 
	 * @param input string to inspect
	 * @param pattern string to search for
	 * @param replacement string to use in place of pattern
	 */
	public static String stringReplace
		(String input, String pattern, String replacement) {
		String ret = input;
		
		if (input==null) {
			if (pattern==null)
				ret = replacement;
		} else {
			if (input.equals(pattern))
				ret = replacement;
		}
		
		return ret;
	}

	/**
	 * normalize strings for use by urls with db id's 
	 * strip anything but word sets (\w etc.)
	 * nice if lng pointer-links aren't needed
	 * 
	 * @param input string to inspect
	 */
	public static String isolateSafeChars
		(String input) {
		String ret = replace(nullString(input),
			"[^\\w\\d]", "");
			
		return ret;
	}
	
	/**
	 * converts string to int
	 * same functionality as NumberUtils.parseInt(String) except takes a default number
	 *
	 * @param input String to convert
	 * @param defaultNumber What to return if parsing operation produces error
	 * @return int number value 
	 */
	public static int parseInt(String input, int defaultNumber) {
		return NumberUtils.parseInt(input, defaultNumber);
	}
	
	/**
	 * converts string to int (or -1 if invalid)
	 * same functionality as NumberUtils.parseInt(String, int)
	 *
	 * @param input String to convert
	 * @return int number value 
	 */
	public static int parseInt(String input) {
		return parseInt(input, -1);
	}
	
	/**
	 * convert a string to title case
	 *
	 * @param input String to convert
	 * @return title case
	 */
	public static String titleCase(String input) {
	
		String ret = input;
		
		if (!nullString(input).equals("")) {
	
			input = input.toLowerCase();
			
			char[] modString = new char[input.length()];
			char lastChar = ' ';
			
			for (int i=0; i<input.length(); i++) {
				char nextChar = input.charAt(i);		
				
				if ((lastChar<65 || lastChar>90) && 
					(lastChar<97 || lastChar>122)) {
					nextChar = Character.toUpperCase(nextChar);
				} 
					
				modString[i] = nextChar;
				lastChar = nextChar;
			}		
					
			ret = new String(modString);
		}
		
		return ret;
	}
	
	/**
	 * pad a string to the left using the default padding char of 0
	 *
	 * @param input String to pad
	 * @param desiredLength final output length
	 * @return left padded string
	 */
	public static String padLeft(String input, int desiredLength) {
		return padLeft(input, desiredLength, '0');
	}

	/**
	 * pad a string to the left
	 *
	 * @param input String to pad
	 * @param desiredLength final output length
	 * @param padChar what character to pad it with
	 * @return left padded string
	 */
	public static String padLeft(String input, int desiredLength, char padChar) {
		input = nullString(input);
		
		if (input.length()>=desiredLength) {
			return input;
		}
		
		String padding = repeat(desiredLength, padChar);
		
		return padding.substring(0, desiredLength - input.length()) + input; 
	}

	/**
	 * pad a string to the right (default is space)
	 *
	 * @param input String to pad
	 * @param desiredLength final output length
	 * @return right padded string
	 */
	public static String padRight(String input, int desiredLength) {
		return padRight(input, desiredLength, ' ');
	}

	/**
	 * pad a string to the right
	 *
	 * @param input String to pad
	 * @param desiredLength final output length
	 * @param padChar what character to pad it with
	 * @return right padded string
	 */
	public static String padRight(String input, int desiredLength, char padChar) {
		input = nullString(input);
		
		if (input.length()>=desiredLength) {
			return input;
		}
		
		String padding = repeat(desiredLength, padChar);
		
		return input + padding.substring(0, desiredLength - input.length()); 
	}

	/**
	 * repeat a character to make a given string
	 *
	 * @param repeatLength how long the string should be
	 * @param padChar what to fill it with
	 * @return string of char (e.g., ---------------)
	 */	
	public static String repeat(int repeatLength, char padChar) {

		char[] tmpStr = new char[repeatLength];
		
		Arrays.fill(tmpStr, padChar);
		
		return new String(tmpStr);
	}	
	
	/**
	 * strips a list of things from a list of strings
	 * 
	 * @param subject array of strings to inspect
	 * @param strip string to remove
	 * 
	 * @return array of modified strings
	 */
	public static String[] stripList(String[] subject, String strip) {
		if (subject==null || strip==null) {
			return subject;
		}
		
		for (int i=0; i<subject.length; i++) {
			subject[i] = StringUtils.replace(subject[i], strip, "");
		}
		return subject;
	}

	/**
	 * 
	 * htmlencode via a preliminary pass that determines if we seem to have
	 * html formatting tags.  If we have none, it htmlencodes the subject,
	 * else it passes it through unchanged.
	 * 
	 * 
	 * @param subject the plain text subject we need to escape and substitute
	 * 
	 * @return the possibly htmlencoded subject.  <br>
	 * If the content contains any formatting tags, it is passed through without
	 * encoding.<br>
	 * Without br or p tags, line breaks are converted to &lt;br/&gt;.
	 */
	public static String smartHtmlEncode(String subject) {
		
		String ret = nullString(subject);
		
		if (!ret.equals("")) {

			boolean containsHtml = true;
			
			/*
			 * this is a crude way to determine if we have a text block
			 * or a spot of html (wysiwyg component).
			 * we might want to expand this to a regular expression approach someday....
			 */
			
			String subjectTest = 
				StringUtils.replace(ret.toLowerCase(), " ", "");
			subjectTest = StringUtils.replace(subjectTest, "/", "");
		
			if (subjectTest.indexOf("<font>")==-1 
					&& subjectTest.indexOf("<div>")==-1 
					&& subjectTest.indexOf("<span>")==-1
					&& subjectTest.indexOf("<table>")==-1
					&& subjectTest.indexOf("<b>")==-1
					&& subjectTest.indexOf("<i>")==-1
					&& subjectTest.indexOf("<a>")==-1) {
			
				containsHtml = false;			
			}
			
			if (!containsHtml) {
				ret = htmlEncode(ret);
			}
			
			/*
			 * do <br/> where this is a text string and no formatting tags (br, p ...)
			 */
			if (subjectTest.indexOf("<br>")>-1 
					|| subjectTest.indexOf("<p>")>-1) {
				//presumably has br or p already - do not insert additional			
			} else {
				
				if (subjectTest.indexOf("<table>")!=-1) {
					RE re = new RE("<table>([\\t\\s\\n\\r]+)<tr>");
					re.setMatchFlags(RE.MATCH_SINGLELINE);	
					ret = re.subst(ret, "<table><tr>", RE.REPLACE_ALL);
					
					re = new RE("</tr>([\\t\\s\\n\\r]+)</table>");
					re.setMatchFlags(RE.MATCH_SINGLELINE);	
					ret = re.subst(ret, "</tr></table>", RE.REPLACE_ALL);
					
					re = new RE("<tr>([\\t\\s\\n\\r]+)<td>");
					re.setMatchFlags(RE.MATCH_SINGLELINE);	
					ret = re.subst(ret, "<tr><td>", RE.REPLACE_ALL);
					
					re = new RE("</td>([\\t\\s\\n\\r]+)</tr>");
					re.setMatchFlags(RE.MATCH_SINGLELINE);	
					ret = re.subst(ret, "</td></tr>", RE.REPLACE_ALL);	
				}				
				
				ret = StringUtils.replace(ret, "\n", "\n<br/>\n");
			}
		}
		
		return ret;
	}
	
	/**
	 * draw a progress bar
	 *
	 * @param label Left aligned label for bar (e.g., 'Progress:')
	 * @param value How many tasks have been accomplished / are done so far
	 * @param maxValue How many tasks allf 
	 */
	public static void showProgressBar(String label, int value, int maxValue) {
		showProgressBar(label, value, maxValue, -1);
	}
	
	/**
	 * draw a progress bar
	 *
	 * @param label Left aligned label for bar (e.g., 'Progress:')
	 * @param value How many tasks have been accomplished / are done so far
	 * @param maxValue How many tasks allf 
	 * @param previousValue Last value we showed the progress bar for (optional)
	 */
	public static void showProgressBar(String label, 
		int value, int maxValue, int previousValue) {
		
		int labelLength = 20;
		int barLength = 50;
		
		float percentComplete = (float) value / (float) maxValue;

		float previousPercentComplete = 
			(float) previousValue / (float) maxValue;
		
		int charCount= Math.round(barLength * percentComplete);
		
		NumberFormat nf = new DecimalFormat("00.0");
		
		String textPercentComplete = nf.format(percentComplete * 100) + "%";

		/*
		 * see if it's worth updating display
		 */		
		if (charCount == Math.round(previousPercentComplete * barLength) 
				&& textPercentComplete.equals(
					nf.format(previousPercentComplete * 100) + "%")) {
			/*
			 * no change
			 */			
		} else {
		
			System.out.print(
				"\r" + padRight(label, labelLength).substring(0, labelLength) 
					+ " " + padRight(repeat(charCount, '='), barLength) 
						+ "| " + textPercentComplete);
			
			if (value == maxValue) {
				/* get last update on it's own line */
				System.out.println("");
			}
		}
	}
	
	/**
	 * shorten a string to the given length, keeping its right end
	 * 
	 * @param input the string to inspect
	 * @param maxLength the number of characters to dislay
	 * 
	 * @return the shortened string or the original
	 */
	public static String trimLeft(String input, int maxLength) {
		
		String ret = input;
		
		if (input!=null && input.length()>maxLength) {
			ret = "... " + 
				input.substring(
					input.length()-(maxLength-4), input.length());		
		}
		return ret;
	}

	/**
	 * shorten a string to the given length, keeping its left end
	 * 
	 * @param input the string to inspect
	 * @param maxLength the number of characters to dislay
	 *  
	 * @return the shortened string or the original
	 */
	public static String trimRight(String input, int maxLength) {
		
		String ret = input;
		
		if (input!=null && input.length()>maxLength) {
			ret = input.substring(0, (maxLength-4)) + " ...";		
		}
		return ret;
	}
	
	/**
	 * trim a large string to fit in the number of chars specified 
	 * (left and right side)
	 * 
	 * @param input the string to inspect
	 * @param maxLength the number of characters to dislay
	 *  
	 * @return the shortened string or the original
	 */
	public static String trimMiddle(String input, int maxLength) {
		
		String ret = input;
		
		if (input!=null && input.length()>maxLength) {
			
			int leftSideLength = Math.round((maxLength-5)/2);
			
			ret = input.substring(0, leftSideLength) + " ... " + 
				input.substring(input.length()-
			(maxLength-5-leftSideLength), input.length());		
		}
		return ret;
	}
}
