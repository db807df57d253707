/*
 * Holds application-wide defaults as public static, non-final fields: database settings, mail
 * server, naming context factory, true/false markers and the property package. The constructor is
 * protected, so outside this package only subclasses can call it.
 */
package com.prilazo.common;

public class BaseDataDictionary {

    protected BaseDataDictionary() {
    }

    /**
     * First character of the platform file separator, or '/' when that property is unset.
     */
    public static char   DIRSEP        = System.getProperty("file.separator","/").charAt(0);

    public static String   DEFAULT_DATASOURCE = null;
    public static String   DEFAULT_DB_NAME = null;
    public static String DEFAULT_DB_DRIVER = "interbase.interclient.Driver";
    public static String DEFAULT_DB_USERNAME = "prilazo";
    public static String DEFAULT_DB_PASSWORD = "CHANGE_ME";
    public static String DEFAULT_INITIALCONTEXT = "com.sun.jndi.rmi.registry.RegistryContextFactory";
    public static String   MAIL_SERVER_NAME = "mail.example";
    public static int   MAIL_SERVER_PORT = 25;

    public static String   DB_TRUE_CHAR = "t";
    public static String   DB_FALSE_CHAR = "f";

    public static String DEFAULT_PROPERTY_PACKAGE = "com.prilazo.properties";

}
