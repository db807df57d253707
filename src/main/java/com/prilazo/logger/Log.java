/*
 * Formats log entries as single lines and routes each one, by level and source class, to standard
 * output, a mail recipient, a file, or nowhere. The route is looked up in the Log property bundle,
 * starting with the full class name and then each package prefix, before falling back to per-level
 * defaults. If the bundle fails to load, data-dictionary flags choose between standard output and
 * nothing. A failure to mail or write is logged once more with recursion turned off, so a second
 * failure prints to standard output.
 */
package com.prilazo.logger;

import com.prilazo.common.BaseDataDictionary;
import com.prilazo.utils.FileUtils;
import com.prilazo.utils.MailUtils;
import com.prilazo.utils.PropertyFile;
import com.prilazo.utils.SiteUtils;
import com.prilazo.utils.StringUtils;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.mail.MessagingException;
import javax.mail.internet.AddressException;
import javax.servlet.jsp.HttpJspPage;

public class Log {
	/**
	 * Fallbacks used when the data-dictionary flags are absent or unreadable: debug output is off
	 * and exception output is on.
	 */
	private static boolean DEF_DO_DEBUG_FIELD = false;
	private static boolean DEF_DO_EXCEPT_FIELD = true;

	private static String LOG_PROPERTY_CLASS = "com.prilazo.properties.Log";
	private static String LOG_SEPARATOR = ": ";
	private static String LOG_DATE_FORMAT = "yyyyMMddHHmmssSSS";
	private static String DD_APP_NAME_FIELD = "ApplicationName";
	private static String DD_DO_DEBUG_FIELD = "logDebugInfo";
	private static String DD_DO_EXCEPT_FIELD = "logExceptions";
	private static String DEF_APP_NAME_FIELD = "prilaZo";
	private static String TAG_CRITICAL = "CR";
	private static String TAG_EXCEPTION = "EX";
	private static String TAG_ERROR = "ER";
	private static String TAG_WARNING = "WN";
	private static String TAG_DEBUG = "DB";
	private static String TAG_INFO = "IN";
	private static String TAG_TRACE = "TR";
	/**
	 * Built-in action for each level when no property matches. A value containing "@" is mailed,
	 * "none" discards the entry, and any other value is a file path, which here is relative to the
	 * web application root.
	 */
	private static String LOG_DEFAULT_CRITICAL = "support@mail.example";
    private static String LOG_DEFAULT_EXCEPTION      = "WEB-INF/logs/error.log";
	private static String LOG_DEFAULT_ERROR = "WEB-INF/logs/error.log";
	private static String LOG_DEFAULT_WARNING = "WEB-INF/logs/error.log";
	private static String LOG_DEFAULT_DEBUG = "none";
	private static String LOG_DEFAULT_INFO = "none";
	private static String LOG_DEFAULT_TRACE = "none";

	private Log() {
	}

	public static SimpleDateFormat dateFormat = new SimpleDateFormat(LOG_DATE_FORMAT);
    /**
     * Level names appear in property keys and select the tag and default action; an unknown name
     * gets an empty tag.
     */
    public static String LEVEL_CRITICAL = "critical";
    public static String LEVEL_EXCEPTION = "exception";
	public static String LEVEL_ERROR = "error";
	public static String LEVEL_WARNING = "warning";
	public static String LEVEL_DEBUG = "debug";
	public static String LEVEL_INFO = "info";
	public static String LEVEL_TRACE = "trace";

	/**
	 * These shortcuts fix the level. Passing the Throwable itself lets log() show its class and
	 * message and, when mailing, add its stack trace.
	 */
	public static void logException(Object source, String methodName, Throwable t) {
	    log(LEVEL_EXCEPTION, source, methodName, t);
	}
	public static void logDebug(Object source, String methodName, String s) {
	    log(LEVEL_DEBUG, source, methodName, s);
	}
	public static void logTrace(Object source, String methodName, String s) {
	    log(LEVEL_TRACE, source, methodName, s);
	}
	public static void log(String logLevel, Object source, String methodName, Object s) {
	    log(logLevel, source, methodName, s, true);
	}
	private static void log(String logLevel, Object source, String methodName, Object s, boolean loggerAvailable) {
		String logLine;
		String logMessage;

        logMessage = "null";
		if (s != null) {
		    logMessage = s.toString();
		}
		// A Throwable is shown as its class name and message, and a null message argument is
		// logged as "null".
		if (s instanceof Throwable) {
		    logMessage = s.getClass().getName() + LOG_SEPARATOR + ((Throwable)s).getMessage();
		}
		logLine = getLogLine(logLevel, source, methodName, logMessage);

		// where does this log message get written?
		String logAction = getLogAction(source, logLevel);
		// Only the exact action "stdout" prints to standard output. An action with "@" anywhere is
		// a mail recipient, and anything else except "none" is a file path.
		if (logAction.equals("stdout")) {
		    System.out.println(logLine);
			System.out.flush();
		} else if (logAction.indexOf("@") != -1) {
			logMessage = logLine;
			if (s instanceof Throwable) {
		        StringWriter sw = new StringWriter();
		        ((Throwable)s).printStackTrace(new PrintWriter(sw));
		        logMessage += "\n\n"+sw.getBuffer().toString();
		    }
			try {
			    MailUtils.sendMail("logger@mail.example",logAction,getAppName()+" "+logLevel+" log",logMessage);
			} catch (AddressException e) {
				logInternal(logLevel, logLine, e, loggerAvailable);
			} catch (MessagingException e) {
				logInternal(logLevel, logLine, e, loggerAvailable);
			}
		} else {
			if (!logAction.equals("none")) {
				// A path that does not start with the separator is resolved. One starting
				// "tomcat/" loses the six letters of "tomcat" and is placed under the server root,
				// so "tomcat/logs/a.log" becomes root + "/logs/a.log". Any other path becomes
				// webapp root + separator + path.
				if (logAction.indexOf(BaseDataDictionary.DIRSEP) != 0) {
					if (logAction.indexOf("tomcat"+BaseDataDictionary.DIRSEP) == 0) {
						logAction = SiteUtils.getTomcatRoot()+logAction.substring(6);
					} else {
						logAction = SiteUtils.getWebappRoot() + BaseDataDictionary.DIRSEP + logAction;
					}
				}

				try {
				    // Parent directories are created before each write, so a new log folder needs
				    // no setup.
				    FileUtils.makeDirs(FileUtils.getFileParent(logAction));
					FileUtils.writeFile(logAction, logLine+"\n", true);
				} catch(IOException ioe) {
				    logInternal(logLevel, logLine, ioe, loggerAvailable);
				}
			}
		}
	}

	/**
	 * Reports a failed write at error level, or at critical or exception level when the lost entry
	 * had that level. With loggerAvailable set, the report goes through log() with the flag
	 * cleared. Without it, the report goes straight to standard output, which ends the recursion.
	 */
	private static void logInternal(String logLevel, String logLine, Throwable cantLog, boolean loggerAvailable) {
		String internalLogLevel = LEVEL_ERROR;
		if (logLevel.equals(LEVEL_CRITICAL) || logLevel.equals(LEVEL_EXCEPTION)) {
		    internalLogLevel = logLevel;
		}
	    if (loggerAvailable) {
	    	log(internalLogLevel, Log.class, "log", "Can't log "+logLine+" - "+cantLog.toString(), false);
		} else {
			System.out.println(getLogLine(internalLogLevel, Log.class, "log", "Can't log "+logLine+" - "+cantLog.toString()));
		}
	}

	private static String getLogLine(String logLevel, Object source, String methodName, String logMessage) {
		// Fields are joined by ": " in this order: timestamp, thread, app name, tag, class,
		// method, message. CR and LF become spaces so each entry stays on one line. A
		// SimpleDateFormat is not thread-safe, so each line formats with its own copy.
		return ((SimpleDateFormat) dateFormat.clone()).format(new Date())
			+LOG_SEPARATOR
			+Thread.currentThread().getName()
			+LOG_SEPARATOR
			+getAppName()
			+LOG_SEPARATOR
			+getLogDets(getTagForLevel(logLevel), source, methodName)
			+logMessage.replace('\r','\n').replace('\n',' ');
	}

	private static String getLogDets(String tag, Object source, String methodName) {
	    return tag
			+LOG_SEPARATOR
	        +getClassName(source)
			+LOG_SEPARATOR
			+methodName
			+LOG_SEPARATOR;
	}

    /**
     * A JSP page gets a mapped name, and a Class passed by a static caller gives its own name. Any
     * other object gives its runtime class name.
     */
    private static String getClassName(Object source) {
        if (source instanceof HttpJspPage) {
            return mapJspClassName(source.getClass().getName());
        }
        if (source instanceof Class) {
            return ((Class)source).getName();
        }
        return source.getClass().getName();
    }

	/**
	 * Read from the data dictionary on every call; "prilaZo" is used when the key is absent.
	 */
	private static String getAppName() {
		String appName;

		PropertyFile df = PropertyFile.getDataDictionary();
		appName = df.getString(DD_APP_NAME_FIELD);
		if (appName == null) {
			appName = DEF_APP_NAME_FIELD;
		}

		return appName;
	}

	private static String getLogAction(Object source, String logLevel) {
		String action;
        String scheme;

		// A new PropertyFile is built for every log call, and when "log.scheme" is missing the
		// scheme is "default".
		PropertyFile pf = new PropertyFile(LOG_PROPERTY_CLASS);
		if (!pf.failedToLoad) {
		    scheme = StringUtils.nullReplace(pf.getString("log.scheme"), "default");
    		// Walks from the full class name to ever shorter prefixes, e.g.
    		// "com.prilazo.cache.Cache", then "com.prilazo.cache", "com.prilazo" and "com".
    		// Math.max turns the final -1 into 0, which leaves an empty name and ends the loop.
    		// For each name it tries scheme+class+level, class+level, scheme+class and then class.
    		// The first key found wins, so a longer name beats a shorter one.
    		for (String className = getClassName(source); className.length() > 0; className = className.substring(0, Math.max(0,className.lastIndexOf(".")))) {
                action = pf.getString("log."+scheme+"."+className+"."+logLevel);
                if (action != null) {
                    return action;
                }  else {
                    action = pf.getString("log."+className+"."+logLevel);
                    if (action != null) {
                        return action;
                    }
                }
                action = pf.getString("log."+scheme+"."+className);
                if (action != null) {
                    return action;
                }
                action = pf.getString("log."+className);
                if (action != null) {
                    return action;
                }
            }
            // With no class match, the scheme's per-level key is tried, then the built-in default.
            // "none" is returned only for a level that has no default.
            action = pf.getString("log."+scheme+"."+logLevel);
            if (action != null) {
                return action;
            }
            action = getActionForLevel(logLevel);
            if (action != null) {
                return action;
            }
            return "none";
        } else {
		    // && binds tighter than ||. So warning and higher levels print when doExceptions()
		    // holds, and debug, info and trace print when doDebug() holds.
		    if (    (logLevel.equals(LEVEL_CRITICAL) || logLevel.equals(LEVEL_EXCEPTION) || logLevel.equals(LEVEL_ERROR) || logLevel.equals(LEVEL_WARNING))
		    	    && doExceptions()
		            || ((logLevel.equals(LEVEL_DEBUG) || logLevel.equals(LEVEL_INFO) || logLevel.equals(LEVEL_TRACE))
		            && doDebug())
            ) {
                return "stdout";
		    } else {
		        return "none";
            }
        }
	}

    /**
     * Passes the text after the last dot and the pattern to StringUtils.replace. It then drops a
     * leading dot and everything from the last dot onward, and text with no dot is kept whole. If
     * the replaced text is ".a.b.c", start is 1 and end is 4, which gives "a.b".
     */
    private static String mapJspClassName(String jspClassName) {
        String mappedName;

        mappedName = StringUtils.replace(jspClassName.substring(jspClassName.lastIndexOf(".")+1,jspClassName.length()), "_[\\da-fA-F]{5}", ".");
        int start = 0;
        int end = mappedName.lastIndexOf(".");
        if (mappedName.charAt(0) == '.') start = 1;
        if (end == -1) end = mappedName.length();
        return mappedName.substring(start, end);
    }

	/**
	 * Critical goes to a mail recipient, and exception, error and warning share one error file.
	 * Debug, info and trace go nowhere, and an unknown level yields null.
	 */
	private static String getActionForLevel(String logLevel) {
		if (logLevel.equals(LEVEL_CRITICAL)) return LOG_DEFAULT_CRITICAL;
		if (logLevel.equals(LEVEL_EXCEPTION)) return LOG_DEFAULT_EXCEPTION;
		if (logLevel.equals(LEVEL_ERROR)) return LOG_DEFAULT_ERROR;
		if (logLevel.equals(LEVEL_WARNING)) return LOG_DEFAULT_WARNING;
		if (logLevel.equals(LEVEL_DEBUG)) return LOG_DEFAULT_DEBUG;
		if (logLevel.equals(LEVEL_INFO)) return LOG_DEFAULT_INFO;
		if (logLevel.equals(LEVEL_TRACE)) return LOG_DEFAULT_TRACE;
		return null;
	}

	private static String getTagForLevel(String logLevel) {
		if (logLevel.equals(LEVEL_CRITICAL)) return TAG_CRITICAL;
		if (logLevel.equals(LEVEL_EXCEPTION)) return TAG_EXCEPTION;
		if (logLevel.equals(LEVEL_ERROR)) return TAG_ERROR;
		if (logLevel.equals(LEVEL_WARNING)) return TAG_WARNING;
		if (logLevel.equals(LEVEL_DEBUG)) return TAG_DEBUG;
		if (logLevel.equals(LEVEL_INFO)) return TAG_INFO;
		if (logLevel.equals(LEVEL_TRACE)) return TAG_TRACE;
		return "";
	}

	/**
	 * Any Exception or Error while reading the flag leaves debug output off.
	 */
	private static boolean doDebug() {
	    boolean doDebug;

	    PropertyFile df = PropertyFile.getDataDictionary();
	    try {
	        doDebug = df.getBoolean(DD_DO_DEBUG_FIELD);
	    } catch (Exception e) {
	        doDebug = DEF_DO_DEBUG_FIELD;
	    } catch (Error e) {
	        doDebug = DEF_DO_DEBUG_FIELD;
	    }
	    return doDebug;
	}
	 /**
	  * A missing key counts as on and is checked before getBoolean; a failed read also counts as
	  * on.
	  */
	 private static boolean doExceptions() {
	    boolean doExceptions;

	    PropertyFile df = PropertyFile.getDataDictionary();
	    try {
	        doExceptions = df.getString(DD_DO_EXCEPT_FIELD) == null ? DEF_DO_EXCEPT_FIELD : df.getBoolean(DD_DO_EXCEPT_FIELD);
	    } catch (Exception e) {
	        doExceptions = DEF_DO_EXCEPT_FIELD;
	    } catch (Error e) {
	        doExceptions = DEF_DO_EXCEPT_FIELD;
	    }
	    return doExceptions;
	}
}
