package com.jspsmart.upload;

import java.util.ArrayList;

/**
 * Stand-in for the jspSmartUpload library's list of uploaded files, which is not served.
 */
public class Files {
	private ArrayList files = new ArrayList();

	void addFile(File file) {
		files.add(file);
	}

	public int getCount() {
		return files.size();
	}

	/**
	 * Total size in bytes of all uploaded files.
	 */
	public long getSize() {
		long size = 0;
		for (int i = 0; i < files.size(); i++) {
			size += ((File) files.get(i)).getSize();
		}
		return size;
	}

	public File getFile(int index) {
		return (File) files.get(index);
	}
}
