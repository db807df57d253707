package com.prilazo.utils;

import java.net.URLEncoder;

import javax.servlet.http.Cookie;

/**
 * Utility class for working with Cookies.<p>
 *
 * It allows, the retrieval of single cookies, the timeout of cookies, and a 
 * query string representing the cookies for the convenience of http request for
 * fetching/posting
<pre><b>Usage:</b>

  ServletRequest req;
  ...
  CookieUtils cookies = new CookieUtils(req.getCookies());
  // retrieve value of cookie
  String myCookie = cookies.getCookieVal("myCookie");
  // retrieve timeout of cookie
  int myCookieTimeout = cookies.getCookieTimeout("myCookie");
  // get the cookie
  Cookie cook = cookies.getCookie("myCookie");
  // create a new cookie (to be used later in the response)
  Cookie newCookie = cookies.createCookie("newCookie", "newCookieValue", 2000);
</pre>
 */
public class CookieUtils {

  // Create an instance of our list of cookies
  public Cookie[] cookieList = null;

  /**
   * Constructor, should always pass the servlet request.getCookies method
   */
  public CookieUtils(Cookie[] list) {
    cookieList = (list == null) ? new Cookie[0] : list;
  }

  /******************************************************************/
  /*** GETTERS ******************************************************/
  /******************************************************************/

  /**
   * retrieve value of a cookie<p>
   *
   * @param cookieName name of the cookie to retrieve
   * @return value of the cookie OR null if cookie was not found
   */
  public String getCookieVal(String cookieName) {
    boolean gotIt = false;
    String  ret   = null;
    Cookie  thisCookie = null;
    for (int i=0; i<cookieList.length; i++) {
      thisCookie = cookieList[i];
      if (thisCookie.getName().equals(cookieName)) {
        gotIt = true;
        break;
      }
    }
    if (gotIt)
      ret = thisCookie.getValue();
    return ret;
  }

  /**
   * retrieve timeout of the cookie <p>
   *
   * @param cookieName name of the cookie to retrieve the timeout of
   * @return timeout of the cookie -1 if the cookie was not found
   */
  public int getCookieTimeout(String cookieName) {
    boolean gotIt = false;
    int ret = -1;
    Cookie thisCookie = null;
    for (int i=0; i<cookieList.length; i++) {
      thisCookie = cookieList[i];
      if (thisCookie.getName().equals(cookieName)) {
        gotIt = true;
        break;
      }
    }
    if (gotIt)
      ret = thisCookie.getMaxAge();
    return ret;
  }

  /**
   * retrieve cookie with given name<p>
   *
   * @param cookieName name of the cookie to retrieve
   * @return Cookie or null if cookie was not found
   */
  public Cookie getCookie(String cookieName) {
    boolean gotIt = false;
    Cookie thisCookie = null;
    Cookie ret = null;
    for (int i=0; i<cookieList.length; i++) {
      thisCookie = cookieList[i];
      if (thisCookie.getName().equals(cookieName)) {
        gotIt = true;
        break;
      }
    }
    if (gotIt)
      ret = thisCookie;
    return ret;
  }

  /******************************************************************/
  /*** SETTERS ******************************************************/
  /******************************************************************/

  /**
   * create a cookie with given name, timeout and value<p>
   * @param cookieName name of the cookie to create
   * @param cookieVal value of the cookie to setCookie
   * @param cookieTimeout timeout of the cookie (in seconds)
   */
  public Cookie createCookie(String cookieName
                            ,String cookieVal
                            ,int cookieTimeout) {
    Cookie newCookie = new Cookie(cookieName, cookieVal);
    newCookie.setPath("/");
    newCookie.setMaxAge(cookieTimeout);
    return newCookie;
  }


  /******************************************************************/
  /*** FORMATTER ****************************************************/
  /******************************************************************/

  /**
   * return a query string of the cookies (like String[] array)
   */
  public String toString() {
    String ret = "";
    for (int i=0; i<cookieList.length; i++) {
      ret += ((i==0)
            ? ""
            : "&")
          + URLEncoder.encode(cookieList[i].getName())
          + "="
          + URLEncoder.encode(cookieList[i].getValue());
    }
    return ret;
  }

}
