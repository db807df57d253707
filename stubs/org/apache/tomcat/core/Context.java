package org.apache.tomcat.core;

/**
 * Stand-in for the Tomcat 3 host container's web application context, which is not served:
 * only the host and path that ContextComparator reads.
 */
public class Context {
	private String host;
	private String path;

	public Context(String host, String path) {
		this.host = host;
		this.path = path;
	}

	public String getHost() {
		return host;
	}

	public String getPath() {
		return path;
	}
}
