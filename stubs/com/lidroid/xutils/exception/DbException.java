// Stand-in for xUtils 2 (not served by any registry): a small working replacement with only the members this app calls.
package com.lidroid.xutils.exception;

/** Thrown by DbUtils when a database operation fails. */
public class DbException extends Exception {
	private static final long serialVersionUID = 1L;

	public DbException(Throwable cause) {
		super(cause);
	}
}
