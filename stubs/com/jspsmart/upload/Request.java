package com.jspsmart.upload;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;

/**
 * Stand-in for the jspSmartUpload library's form fields of a multipart request, which is not
 * served.
 */
public class Request {
	private LinkedHashMap parameters = new LinkedHashMap();

	void addParameter(String name, String value) {
		ArrayList values = (ArrayList) parameters.get(name);
		if (values == null) {
			values = new ArrayList();
			parameters.put(name, values);
		}
		values.add(value);
	}

	public String getParameter(String name) {
		ArrayList values = (ArrayList) parameters.get(name);
		return values == null ? null : (String) values.get(0);
	}

	public Enumeration getParameterNames() {
		return Collections.enumeration(parameters.keySet());
	}

	public String[] getParameterValues(String name) {
		ArrayList values = (ArrayList) parameters.get(name);
		return values == null ? null : (String[]) values.toArray(new String[values.size()]);
	}
}
