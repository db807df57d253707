package com.jspsmart.upload;

import java.io.IOException;
import java.util.List;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.DiskFileUpload;
import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUploadException;

/**
 * Stand-in for the jspSmartUpload library, which is not served: the members UploadUtils calls.
 * The multipart body is parsed by commons-fileupload; form fields go to getRequest(), file fields
 * (empty ones included) to getFiles().
 */
public class SmartUpload {
	public static final int SAVE_PHYSICAL = 2;

	private HttpServletRequest request;
	private Files files = new Files();
	private Request formRequest = new Request();

	public void initialize(ServletConfig config, HttpServletRequest request, HttpServletResponse response) throws ServletException {
		this.request = request;
	}

	public void upload() throws ServletException, IOException, SmartUploadException {
		List items;
		try {
			items = new DiskFileUpload().parseRequest(request);
		} catch (FileUploadException e) {
			throw new SmartUploadException(e.toString());
		}
		for (int i = 0; i < items.size(); i++) {
			FileItem item = (FileItem) items.get(i);
			if (item.isFormField()) {
				formRequest.addParameter(item.getFieldName(), item.getString());
			} else {
				files.addFile(new File(item));
			}
		}
	}

	public Files getFiles() {
		return files;
	}

	public Request getRequest() {
		return formRequest;
	}
}
