// Stand-in for MDX's MException: a failed request with its code (98 = network failure).
package com.mdx.mobile.tasks;

public class MException extends Exception {
	private final int code;

	public MException(int code, String msg) {
		super(msg);
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
