package com.prilazo.utils;

import com.prilazo.logger.Log;
import com.prilazo.utils.dbpool.DbConnector;
import com.prilazo.utils.dbpool.PoolManager;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

import org.apache.regexp.RE;
import org.apache.regexp.RESyntaxException;

/**
 * <p>Utility class for working with databases</p>
 */
public class DatabaseUtils {

  public static Connection getDatabaseConnection() 
      throws SQLException, NamingException {
    // Load the pool's resource bundle to see if the connection pool should be used
    PropertyFile bundle = new PropertyFile(PoolManager.BUNDLE_CLASS);
    
    if (!bundle.failedToLoad) {
      return PoolManager.getInstance().getConnection();
    } else {
      return getDatabaseConnectionRaw();
    }
  }
  
  public static Connection getDatabaseConnection(String dataSource) throws SQLException, NamingException {
    // Load the pool's resource bundle to see if the connection pool should be used
    PropertyFile bundle = new PropertyFile(PoolManager.BUNDLE_CLASS);
    
    if (!bundle.failedToLoad) {
      return PoolManager.getInstance().getConnection(dataSource);
    } else {
      return getDatabaseConnectionJndi(dataSource);
    }
  }
  
  /**
   * Looks up the passed data source through JNDI and opens a connection
   * from it, using the default initial context factory from the data
   * dictionary.
   */
  public static Connection getDatabaseConnectionJndi(String dataSource)
    throws NamingException, SQLException {

    DataSource dSource = null;
    InitialContext ctx = null;
    String startingContext;
    Hashtable props = new Hashtable();

    // Put the starting context in the properties, reading the starting 
    // context from the global DataDictionary
    startingContext = getDefaultContext();
    // Without one, InitialContext falls back to the system properties and jndi.properties
    if (startingContext != null) {
      props.put(Context.INITIAL_CONTEXT_FACTORY, startingContext);
    }

    ctx = new InitialContext(props);

    // Lookup the dataSource
    try {
      dSource = (DataSource) ctx.lookup(dataSource);
    } finally {
      ctx.close();
    }
    return dSource.getConnection();
  }

  /**
   * Opens a database connection using the default data source, or else the
   * default driver, database name, user and password from the DataDictionary
   */
  public static Connection getDatabaseConnectionRaw() throws NamingException, SQLException {
    if (getDefaultDatasource() != null) {
      return getDatabaseConnection(getDefaultDatasource());
    } else {
      if (getDefaultName() != null && getDefaultDriver() != null) {
        return getDatabaseConnection(getDefaultName(),
                                     getDefaultDriver(),
                                     getDefaultUser(),
                                     getDefaultPass());
      } else {
        throw new SQLException("Can't get default database details from DataDictionary");
      }
    }
  }
  
  /**
   * Opens a database connection
   */
  public static Connection getDatabaseConnection(String dbName,
                                                 String dbClass,
                                                 String dbUser,
                                                 String dbPass)
    throws SQLException {

    Connection con = null;
    try {
      // Load the driver
      Class.forName(dbClass).newInstance();
      // Open the connection
      if (dbUser != null) {
        con = DriverManager.getConnection(dbName, dbUser, dbPass);
      } else {
        con = DriverManager.getConnection(dbName);
      }

    } catch (ClassNotFoundException ex) {
      throw new SQLException(ex.toString());
    } catch (InstantiationException ex) {
      throw new SQLException(ex.toString());
    } catch (IllegalAccessException ex) {
      throw new SQLException(ex.toString());
    }
    return con;
  }

  /**
   * Opens a database connection.
   * Obtains the connection right from the class name specified.
   */
  public static Connection getDatabaseConnection(String connectorClass, 
                                                 String url, 
                                                 String driver, 
                                                 String username, 
                                                 String password, 
                                                 String jndiPath, 
                                                 String jndiContext)
    throws SQLException {
    return getConnector(connectorClass).getConnection(url,
                                                      driver,
                                                      username,
                                                      password,
                                                      jndiPath,
                                                      jndiContext);
  }

  /**
   * This method should be used to filter all strings passed to the
   * database because <b>all</b> single quotes must be returned as two single
   * quotes.
   * @param str String to be checked
   * @param quotes boolean whether the string should be quoted with '
   * @param makeNull boolean to return NULL if string is empty
   *
   * @return modified str
   */
  public static String dbSafe(String str, boolean quotes, boolean makeNull){
    String ret = StringUtils.nullString(str);

    // replace all quotes with two single quotes
    try{
      RE pattern = new RE("'");
      pattern.setMatchFlags(pattern.MATCH_SINGLELINE);
      ret = pattern.subst(ret,"''", pattern.REPLACE_ALL);
    }
    catch(RESyntaxException e){
      // the pattern is fixed, so this cannot happen
    }

    // if we want to pass NULL if string is empty
    if(makeNull && ret.equals("")) ret = "NULL";

    // if we want to quote the string
    if(quotes && !ret.equals("NULL")){
      ret = "'" + ret + "'";
    }

    return ret;
  }

  /**
   * Convert passed integer parameter to a string
   * Parameters are the same as in dbSafe(String,boolean,boolean), but the
   * int can also be converted into an SQL NULL if on passing an int of -1
   * and you want to make it null
   *
   * @param intParam integer to be converted
   * @param quotes boolean whether the string should be quoted with '
   * @param makeNull boolean to return NULL if string is empty
   *
   * @return SQL statement of the integer parameted
   *
   */
  public static String dbSafe(int intParam, boolean quotes, boolean makeNull){
    String strParam = null;

    // if we want NULL
    if((intParam == -1) && makeNull){
      strParam = null;
    }else{
      strParam = String.valueOf(intParam);
    }

    return dbSafe(strParam, quotes, makeNull);
  }

  /**
   * See above dbSafe method
   *
   * perform a normal dbSafe with given integer parameter and use defaults
   * for rest of the parameters
   */
  public static String dbSafe(int intParam){
    return dbSafe(intParam, false, true);
  }

  /**
   * Returns an SQL query string suitable for valid use in WHERE clauses.
   * String passed is qualified with = and optionally quoted.
   * int passed has = part. Hence useful to avoid having a long if then else
   * screen.
   * 
   * Uses the same conventions as dbSafe(intParam, quotes, makeNull)
   *
   * @return query string
   */
  public static String dbQuery(int intParam, boolean quotes, boolean nullMatch){
    String strParam = null;

    // if we want NULL
    if((intParam == -1) && nullMatch){
      strParam = null;
    }else{
      strParam = String.valueOf(intParam);
    }

    return dbQuery(strParam, quotes, nullMatch);
  }

  /**
   * same as dbQuery(intParam, quotes, nullMatch) above, with defaults
   * for the rest of the parameters
   */
  public static String dbQuery(int intParam){
    return dbQuery(intParam, false, true);
  }

  /**
   * Returns an SQL query string suitable for valid use in WHERE clauses.
   * String passed is qualified with = and optionally quoted
   *
   * @param str String to be checked
   * @param quotes boolean whether the string should be quoted with '
   *
   * @return modified str
   */
  public static String dbQuery(String str, boolean quotes, boolean nullMatch){
    // replace all quotes with two single quotes
    String ret = StringUtils.nullString(str);

    try{
      RE pattern = new RE("'");
      pattern.setMatchFlags(pattern.MATCH_SINGLELINE);
      ret = pattern.subst(ret,"''", pattern.REPLACE_ALL);
    }
    catch(RESyntaxException e){
      // the pattern is fixed, so this cannot happen
    }

    // if we want to pass NULL if string is empty
    if(nullMatch && ret.equals("")) ret = "IS NULL";

    // if we want to quote the string
    if(quotes && !ret.equals("IS NULL")){
      ret = "='" + ret + "'";
    }
    // quote not needed
    else if(!quotes && !ret.equals("IS NULL")){
      ret = "=" + ret;
    }

    return ret;
  }

  /*
   * Methods to get defaults from data dictionary.
   */

  /**
   * Obtains the DefaultDatabaseDriver from the global DataDictionary class
   */
  private static String getDefaultDriver() {
    String driver = null;
    // Get the default driver from the data dictionary bundle
    PropertyFile ddBundle = PropertyFile.getDataDictionary();
    driver = ddBundle.getString("DefaultDatabaseDriver");

    if(driver == null){
      driver = getDataDictionaryField("DEFAULT_DB_DRIVER");
    }

    return driver;
  }
  
  /**
   * Obtains the DefaultDatabaseName from the global DataDictionary class
   */
  private static String getDefaultName() {
    String name = null;
    // Get the default database name from the data dictionary bundle
    PropertyFile ddBundle = PropertyFile.getDataDictionary();
    name = ddBundle.getString("DefaultDatabaseName");
    
    if(name == null){
      name = getDataDictionaryField("DEFAULT_DB_NAME");
    }

    return name;
  }
  
  /**
   * Obtains the DefaultDatabaseUsername from the global DataDictionary class
   */
  private static String getDefaultUser() {
    String user = null;
    // Get the default database username from the data dictionary bundle
    PropertyFile ddBundle = PropertyFile.getDataDictionary();
    user = ddBundle.getString("DefaultDatabaseUsername");

    if(user == null){
      user = getDataDictionaryField("DEFAULT_DB_USERNAME");
    }

    return user;
  }
  
  /**
   * Obtains the DefaultDatabasePassword from the global DataDictionary class
   */
  private static String getDefaultPass() {
    String pass = null;
    // Get the default database password from the data dictionary bundle
    PropertyFile ddBundle = PropertyFile.getDataDictionary();
    pass = ddBundle.getString("DefaultDatabasePassword");
    
    if(pass == null){
      pass = getDataDictionaryField("DEFAULT_DB_PASSWORD");
    }

    return pass;
  }

  /**
   * Obtains the DefaultInitialContext from the global DataDictionary class
   */
  private static String getDefaultContext() {
    String context = null;

    // Get the default initial context from the data dictionary bundle
    PropertyFile ddBundle = PropertyFile.getDataDictionary();
    context = ddBundle.getString("DefaultInitialContext");

    if(context == null){
      context = getDataDictionaryField("DEFAULT_INITIALCONTEXT");
    }

    return context;
  }

  /**
   * Obtains the DefaultDataSource from the global DataDictionary class
   */
  private static String getDefaultDatasource() {
    String dataSource = null;
    // Get the default data source from the data dictionary bundle
    PropertyFile ddBundle = PropertyFile.getDataDictionary();
    dataSource = ddBundle.getString("DefaultDataSource");

    if(dataSource == null){
      dataSource = getDataDictionaryField("DEFAULT_DATASOURCE");
    }

    return dataSource;
  }

  /**
   * Obtains the passed field from the global DataDictionary class
   * (if data dictionary propertyfile method fails)
   */
  private static String getDataDictionaryField(String field) {
    String retVal = null;

    try{
      Class cls = Class.forName("com.prilazo.common.DataDictionary");
      java.lang.reflect.Field dataDictField = cls.getField(field);
  
      retVal = dataDictField.get(null).toString();
    }
    catch(Exception e){
      retVal = null;
    }
    catch(Error e){
      retVal = null;
    }

    return retVal;
  }

  /**
   * Returns a connector class (to get a Connection)
   */
  private static DbConnector getConnector(String connectorClass) throws SQLException {
    DbConnector c = null;
    try {
      c = (DbConnector) Class.forName(connectorClass).newInstance();
    } catch (ClassNotFoundException ex) {
      Log.logException(DatabaseUtils.class, "getConnector", ex);
    } catch (InstantiationException ex) {
      Log.logException(DatabaseUtils.class, "getConnector", ex);
    } catch (IllegalAccessException ex) {
      Log.logException(DatabaseUtils.class, "getConnector", ex);
    }
    if (c == null) {
      throw new SQLException("Can't load connector class " + connectorClass);
    }
    return c;
  }

}
