package com.jspsmart.upload;

import java.io.IOException;

import org.apache.commons.fileupload.FileItem;

/**
 * Stand-in for the jspSmartUpload library's uploaded file, which is not served; it reads and
 * writes the commons-fileupload item it wraps.
 */
public class File {
	private FileItem item;
	private String fileName;
	private String type;

	File(FileItem item) {
		this.item = item;
		// the client may send its own folders before the name
		String name = item.getName() == null ? "" : item.getName();
		this.fileName = name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\')) + 1);
		this.type = item.getContentType() == null ? "" : item.getContentType();
	}

	public String getFieldName() {
		return item.getFieldName();
	}

	public String getFileName() {
		return fileName;
	}

	public String getFileExt() {
		int dot = fileName.lastIndexOf('.');
		return dot == -1 ? "" : fileName.substring(dot + 1);
	}

	public String getTypeMIME() {
		int slash = type.indexOf('/');
		return slash == -1 ? type : type.substring(0, slash);
	}

	public String getSubTypeMIME() {
		return type.substring(type.indexOf('/') + 1);
	}

	public int getSize() {
		return (int) item.getSize();
	}

	/**
	 * True when the file field was sent without a file.
	 */
	public boolean isMissing() {
		return fileName.length() == 0;
	}

	/**
	 * Writes the data to the given path of the file system.
	 */
	public void saveAs(String destination, int option) throws SmartUploadException, IOException {
		try {
			item.write(new java.io.File(destination));
		} catch (Exception e) {
			throw new SmartUploadException(e.toString());
		}
	}
}
