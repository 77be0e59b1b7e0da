// Stand-in for MDX's FilePar: a named file part for an upload, as bytes or as a file.
package com.mdx.mobile.http.file;

import java.io.File;

public class FilePar {
	public String name;
	public byte[] data;
	public File file;

	public FilePar(String name, byte[] data) {
		this.name = name;
		this.data = data;
	}

	public FilePar(String name, File file) {
		this.name = name;
		this.file = file;
	}
}
