/*
 * Wraps a multipart HTTP request so that uploaded files and form fields can be reached through the
 * servlet request interface. The constructor parses the whole body at once with SmartUpload. After
 * that, file queries work on indexes into the parsed file list, where -1 stands for a field that
 * has no file. Form parameters are read from the parsed upload, while the other request methods
 * pass straight to the wrapped request. Saving resolves a field name or an index to a file,
 * creates the target directory and writes the data there.
 */
package com.prilazo.utils;

import com.prilazo.common.BaseDataDictionary;
import com.jspsmart.upload.File;
import com.jspsmart.upload.SmartUpload;
import com.jspsmart.upload.SmartUploadException;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.Principal;
import java.util.Enumeration;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletInputStream;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class UploadUtils implements javax.servlet.http.HttpServletRequest {

    /**
     * Holds the parsed upload, meaning both the file list and the form fields, once the
     * constructor has called upload().
     */
    private SmartUpload formData = new SmartUpload();
    /**
     * The original request, used for everything except form parameters and files.
     */
    private HttpServletRequest request;
    
    public UploadUtils(ServletConfig config, HttpServletRequest req, HttpServletResponse res) throws IOException {
        
        request = req;
        
        try {
            
            formData.initialize(config, req, res);
            // The body is consumed here, so parameters must then come from formData and not from
            // the raw request. SmartUpload and servlet failures are both rethrown as IOException
            // carrying the original message.
            formData.upload();
            
        } catch (SmartUploadException e) {
            
            throw new IOException(e.toString());
            
        } catch (ServletException e) {
            
            throw new IOException(e.toString());
        }
    
    }

    public int getFileCount() {
        return formData.getFiles().getCount();
    }
    
    public int getFileNumber(String fieldname) {
        
        // Returns the first index whose field name matches. The other index-taking methods treat
        // the -1 result as "no file" and return null, -1 or true.
        for (int i = 0; i < getFileCount(); i++) {
            if (getFile(i).getFieldName().equals(fieldname)) {
                return i;
            }
        }
        
        return -1;
    }
    
    public int[] getFileNumbers(String fieldname) {
        
        // This array is sized for the worst case in which every file matches; only the first fcnt
        // slots are filled.
        int[] fnumbers = new int[this.getFileCount()];
        int fcnt = 0;
        
        for (int i = 0; i < getFileCount(); i++) {
            if (getFile(i).getFieldName().equals(fieldname)) {
                fnumbers[fcnt++] = i;
            }
        }
        
        // Null, not an empty array, signals no match. For files from fields a, b, a, the call
        // getFileNumbers("a") gives [0, 2].
        if (fcnt == 0) {
            return null;
        }
        
        int[] fnumbers2 = new int[fcnt];
        for (int i = 0; i < fcnt; i++) {
            fnumbers2[i] = fnumbers[i];
        }
        
        return fnumbers2;
    }
    
    public String getFileExt(int fileno) {
        
        if (fileno == -1) {
            return null;
        }

        // The extension is lowercased, so "JPG" and "jpg" compare equal.
        return (getFile(fileno).getFileExt()).toLowerCase();
    }

    public String getFileMimeType(int fileno) throws IOException {
        
        if (fileno == -1) {
            return null;
        }

        File file = getFile(fileno);
        // Type and subtype are lowercased and joined, for example "IMAGE" and "PNG" give
        // "image/png".
        return ((file).getTypeMIME()).toLowerCase() + "/" + (file.getSubTypeMIME()).toLowerCase();
    }

    public String getFileName(int fileno) {
        
        if (fileno == -1) {
            return null;
        }
        
        return getFile(fileno).getFileName();
        
    }
    
    public int getFileSize(int fileno) {
        
        if (fileno == -1) {
            return -1;
        }
        
        return getFile(fileno).getSize();
    }

    public long getSize() throws IOException {
        
        // Taken from the parsed file collection as a whole, not from any single file.
        return formData.getFiles().getSize();
        
    }
    
    public String saveFile(String fieldname, String directory, String filename) throws IOException, FileNotFoundException {

        int fileno = getFileNumber(fieldname);
        return saveFile(fileno, directory, filename);

    }
    
    public String saveFile(int fileno, String directory, String filename) throws IOException, FileNotFoundException {

        // Builds directory, separator, name and lowercased extension, so "/up", "pic" and "PNG"
        // give "/up" + DIRSEP + "pic.png". If fileno is -1, the extension becomes the text "null"
        // and the save below throws FileNotFoundException.
        String destFilename = directory + BaseDataDictionary.DIRSEP +
                              filename + "." + getFileExt(fileno);
        
        saveFile(fileno, destFilename);
        
        return destFilename;
        
    }
    
    public void saveFile(String fieldname, String filename) throws IOException, FileNotFoundException {

        int fileno = getFileNumber(fieldname);
        saveFile(fileno, filename);

    }
    

    public void saveFile(int fileno, String filename) throws IOException, FileNotFoundException {
        
        saveFile(getFile(fileno), filename);
        
    }

    public boolean isFileMissing(int fileno) {
        File file = getFile(fileno);
        
        // Covers a -1 index, which makes getFile return null, and a form field that was sent
        // without any file data.
        if (file == null || file.isMissing()) {
            return true;
        }
        else {
            return false;
        }
    }
    
    public File getFile(int fileno) {
    
        if (fileno == -1) {
            return null;
        }
        
        return formData.getFiles().getFile(fileno);

    }

    private void saveFile(File file, String filename) throws IOException, FileNotFoundException {
        
        // Separates a missing file from missing data so the exception message can name the form
        // field when there is a file object.
        if (file == null || file.isMissing()) {
            
            if (file == null) {
                throw new FileNotFoundException("Uploaded File Null");
            }
            else {
                throw new FileNotFoundException("Uploaded File Data Missing: " + file.getFieldName());
            }
            
        }
        else {
            try {
                
                // The path up to the last separator is created first, because the library's save
                // writes to the full file name and needs the directory to exist.
                int i = filename.lastIndexOf(BaseDataDictionary.DIRSEP);
                String path = filename.substring(0,i);
                java.io.File fileDir = new java.io.File(path);
                fileDir.mkdirs();
                
                // SAVE_PHYSICAL passes the file name to the library as a filesystem path. The
                // library's exceptions, bad arguments and security refusals all reach the caller
                // as IOException.
                file.saveAs(
                    filename, 
                    SmartUpload.SAVE_PHYSICAL);
            
            } catch (SmartUploadException e) {
                    
                    throw new IOException(e.toString());

            } catch (IllegalArgumentException e) {
                
                    // Logs the target name before rethrowing.
                    System.out.println("prilaZo: UploadUtils: saveFile: IllegalArgumentException: " + filename);
                    throw new IOException(e.toString());
                    
            } catch (SecurityException e) {
            
                    throw new IOException(e.toString());
            }
        }
        
    }

    public HttpServletRequest getRequest() {
        return request;
    }

    public java.lang.String getParameter(java.lang.String str) {
        // Form fields of a multipart body are only available from the parsed upload, so the three
        // parameter methods read from formData's request view.
        return formData.getRequest().getParameter(str);
    }
    
    public Enumeration getParameterNames() {
        return formData.getRequest().getParameterNames();
    }
    
    public String[] getParameterValues(String name) {
        return formData.getRequest().getParameterValues(name);
    }

    public Object getAttribute (String name) {
        // This method and the ones below only delegate to the original request, so attributes,
        // headers and session behave as in the unwrapped request.
        return request.getAttribute(name);
    }

    public Enumeration getAttributeNames() {
        return request.getAttributeNames();
    }

    public String getAuthType() {
        return request.getAuthType();
    }

    public String getCharacterEncoding() {
        return request.getCharacterEncoding();
    }

    public int    getContentLength() {
        return request.getContentLength();
    }

    public String getContentType() {
        return request.getContentType();
    }

    public String getContextPath() {
        return request.getContextPath();
    }

    public Cookie[] getCookies() {
        return request.getCookies();
    }

    public long   getDateHeader(String name) {
        return request.getDateHeader(name);
    }

    public String getHeader(String name) {
        return request.getHeader(name);
    }

    public Enumeration getHeaderNames() {
        return request.getHeaderNames();
    }

    public Enumeration getHeaders (String name) {
        return request.getHeaders(name);
    }

    public ServletInputStream getInputStream()
                               throws IOException {
        return request.getInputStream();
    }

    public int    getIntHeader (String name)
                         throws NumberFormatException {
        return request.getIntHeader(name);
    }

    public java.util.Locale getLocale() {
        return request.getLocale();
    }

    public java.util.Enumeration getLocales() {
        return request.getLocales();
    }

    public String getMethod() {
        return request.getMethod();
    }

    public String getPathInfo() {
        return request.getPathInfo();
    }

    public String getPathTranslated() {
        return request.getPathTranslated();
    }

    public String getProtocol() {
        return request.getProtocol();
    }

    public String getQueryString() {
        return request.getQueryString();
    }

    public java.io.BufferedReader getReader() throws IOException {
        return request.getReader();
    }

    public String getRealPath(String path) {
        return request.getRealPath(path);
    }

    public String getRemoteAddr() {
        return request.getRemoteAddr();
    }

    public String getRemoteHost() {
        return request.getRemoteHost();
    }

    public String getRemoteUser() {
        return request.getRemoteUser();
    }

    public RequestDispatcher getRequestDispatcher(String path) {
        return request.getRequestDispatcher(path);
    }

    public String getRequestURI() {
        return request.getRequestURI();
    }

    public String getRequestedSessionId() {
        return request.getRequestedSessionId();
    }

    public String getScheme() {
        return request.getScheme();
    }

    public String getServerName() {
        return request.getServerName();
    }

    public int    getServerPort() {
        return request.getServerPort();
    }

    public String getServletPath() {
        return request.getServletPath();
    }

    public HttpSession getSession(boolean create) {
        return request.getSession(create);
    }

    public HttpSession getSession() {
        return request.getSession();
    }

    public Principal getUserPrincipal() {
        return request.getUserPrincipal();
    }

    public boolean isRequestedSessionIdFromCookie() {
        return request.isRequestedSessionIdFromCookie();
    }

    public boolean isRequestedSessionIdFromURL() {
        return request.isRequestedSessionIdFromURL();
    }

    public boolean isRequestedSessionIdFromUrl() {
        return request.isRequestedSessionIdFromUrl();
    }

    public boolean isRequestedSessionIdValid() {
        return request.isRequestedSessionIdValid();
    }

    public boolean isSecure() {
        return request.isSecure();
    }

    public boolean isUserInRole(String role) {
        return request.isUserInRole(role);
    }

    public void removeAttribute (String name) {
        request.removeAttribute(name);
    }

    public void setAttribute (String name, Object value) {
        request.setAttribute(name, value);
    }

}
