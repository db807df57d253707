/*
 * Unchecked exception that Pool.getConnection throws once all retries fail to find a free
 * connection.
 */
package com.prilazo.utils.dbpool;

public class NoAvailableConnection extends RuntimeException {
	public NoAvailableConnection(String message) {
		super(message);
	}
}
