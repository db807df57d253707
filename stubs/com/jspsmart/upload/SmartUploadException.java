package com.jspsmart.upload;

/**
 * Stand-in for the jspSmartUpload library's exception, which is not served.
 */
public class SmartUploadException extends Exception {
	public SmartUploadException(String message) {
		super(message);
	}
}
