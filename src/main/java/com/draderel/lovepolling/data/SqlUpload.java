/*
 * Declares an instance class with no fields and a single public no-argument Upload method whose
 * body performs no work.
 */
package com.draderel.lovepolling.data;

public class SqlUpload {
	public void Upload() {
	}
}
