// Stand-in for the xUtils database library's checked exception: wraps what the database threw.
package com.lidroid.xutils.exception;

public class DbException extends Exception {

	public DbException(Throwable cause) {
		super(cause);
	}
}
