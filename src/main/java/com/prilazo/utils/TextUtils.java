package com.prilazo.utils;

import org.apache.regexp.RE;
import org.apache.regexp.RESyntaxException;

/**
 * TextUtils
 * Static utility methods for dealing with text manipulation.
 * 
 * 
 */

public class TextUtils {

	private String version = "0.1-0";
	
	/**
	 * get the package version
	 * 
	 * @return the version string
	 */
	public String getVersion() {
		return this.version;
	}
	
	/**
	 * extract (probable) intro from a body of text.
	 * 
	 * this should return first sentence (terminated by . or
	 * break).
	 * 
	 * @param input the body of text
	 */
	public static String getFirstSentence(String input) {
		return getXSentences(input, 1);
	}

	/**
	 * extract (probable) intro from a body of text.
	 * 
	 * this should return first x sentences (terminated by . or
	 * paragraph break).<br>
	 * 
	 * if sentence terminate  cannot be found within (x)*150 characters,
	 * it's going to use the first dot (which might be with the end of several
	 * paragraphs later.....)
	 * 
	 * @param input the body of text
	 * @param x how many sentences you need
	 */
	public static String getXSentences(String input, int x) {
		
		int firstSpacePos = -1;
		int firstCrPos = -1;
		int firstLfPos = -1;
		int firstBrPos = -1;
		
		int lastChar = 0;
		
		int firstDot = input.indexOf(".");
		
		for (int i=0; i<x; i++) {
			
			firstSpacePos = input.indexOf(". ", lastChar+1);
			firstCrPos = input.indexOf(".\r", lastChar+1);
			firstLfPos = input.indexOf(".\n", lastChar+1);
			firstBrPos = input.indexOf(".<", lastChar+1);
			
			firstSpacePos = (firstSpacePos==-1 ? Integer.MAX_VALUE : firstSpacePos);
			firstCrPos = (firstCrPos==-1 ? Integer.MAX_VALUE : firstCrPos);
			firstLfPos = (firstLfPos==-1 ? Integer.MAX_VALUE : firstLfPos);
			firstBrPos = (firstBrPos==-1 ? Integer.MAX_VALUE : firstBrPos);
							
			firstSpacePos = (firstSpacePos==-1 || firstCrPos==-1 ?
				Math.max(firstSpacePos, firstCrPos) : 
					Math.min(firstSpacePos, firstCrPos));
							
			firstBrPos = (firstLfPos==-1 || firstBrPos==-1 ?
				Math.max(firstLfPos, firstBrPos) : 
					Math.min(firstLfPos, firstBrPos));
		
			lastChar = (firstSpacePos==-1 || firstBrPos==-1 ?
				Math.max(firstSpacePos, firstBrPos) : 
					Math.min(firstSpacePos, firstBrPos));
			
			lastChar = Math.min(lastChar, (input.length()-1));
			
			if ((lastChar==-1) 
					|| (lastChar==(input.length()-1) 
							&& (input.length()>(150*x)))) {
				
				/*
				 * no dots found after this location - return dot before
				 * then since the user HAS to have at least one
				 * (unless the body contains a single sentence)
				 */
				lastChar = firstDot;
				
				if (lastChar==-1) {					
					lastChar = input.length()-1;
				}
			}
			
			firstDot = lastChar;
		}
		
		return input.substring(0, lastChar+1);
	}
	
	/**
	 * deTag.
	 * 
	 * remove all bracketed markup.  This is just a wrapper for the 
	 * expression used most commonly for the purpose of just
	 * eliminating markup.
	 * 
	 * @param input the body of text to de-markup
	 */
	public static String deTag(String input) {
		
		String ret = "";
		
		if (input!=null) {
			ret = StringUtils.replace(input, "\\[[^\\]]*\\]", "");
			
		}
		
		return ret;
	}
	
	/**
	 * apply formatting.
	 * 
	 * links urls and mail addresses and converts the
	 * [b], [i] and [u] tags to html.
	 * 
	 * @param input the body of text to format
	 */
	public static String renderTags(String input) {
		
		String ret = input;
		
		if (input==null) {
			return ret;
		}
		
		if (input!=null) {			
			String firstPart = "";
			String lastPart = "";
			
			ret = StringUtils.htmlEncode(input);
			
			try {
				RE re = new RE("(\\s*)(http://[^\\s]*)(\\s*)");
				re.setMatchFlags(RE.MATCH_SINGLELINE);
				ret = re.subst(ret, 
					"$1<a href=\"$2\" target=\"_blank\">$2</a>$3", 
						RE.REPLACE_BACKREFERENCES);

				re = new RE("(\\s)(www\\.[^\\s\\n\\r]*)(\\s)");
				re.setMatchFlags(RE.MATCH_SINGLELINE);
				ret = re.subst(ret, 
					"$1<a href=\"http://$2\" target=\"_blank\">$2</a>$3", 
						RE.REPLACE_BACKREFERENCES);

				re = new RE("(\\s*)([^\\s@]*@[^\\s\\.]*\\.[^\\s]*)(\\s*)");
				re.setMatchFlags(RE.MATCH_SINGLELINE);
				ret = re.subst(ret, 
					"$1<a href=\"mailto:$2\" target=\"_blank\">$2</a>$3", 
						RE.REPLACE_BACKREFERENCES);
				
				/*
				 * convert our low-level msg boards tags based on a simple idea
				 * and without using complex regex features (look-aheads, etc.)
				 */
				
				re = new RE("\\[b\\]([^\\[]*)\\[/b\\]");
				re.setMatchFlags(RE.MATCH_SINGLELINE);
				ret = re.subst(ret, "<b>$1</b>", RE.REPLACE_BACKREFERENCES);

				re = new RE("\\[i\\]([^\\[]*)\\[/i\\]");
				re.setMatchFlags(RE.MATCH_SINGLELINE);
				ret = re.subst(ret, "<i>$1</i>", RE.REPLACE_BACKREFERENCES);

				re = new RE("\\[u\\]([^\\[]*)\\[/u\\]");
				re.setMatchFlags(RE.MATCH_SINGLELINE);
				ret = re.subst(ret, "<u>$1</u>", RE.REPLACE_BACKREFERENCES);

			} catch (RESyntaxException e) {
				System.out.println("TextUtils.replace exception: " + e);
			}
		}
		
		return ret;
	}

}
