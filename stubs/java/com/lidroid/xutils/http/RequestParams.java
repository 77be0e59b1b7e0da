// Stand-in for xUtils 2's RequestParams: body parameters, text or file; HttpUtils sends them as a form, or multipart when a file is among them.
package com.lidroid.xutils.http;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RequestParams {
	public final List<String[]> texts = new ArrayList<String[]>();
	public final List<Object[]> files = new ArrayList<Object[]>();

	public void addBodyParameter(String name, String value) {
		texts.add(new String[] { name, value });
	}

	public void addBodyParameter(String name, File file) {
		files.add(new Object[] { name, file });
	}
}
