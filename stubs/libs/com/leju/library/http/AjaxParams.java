/*
 * Stand-in for the in-house com.leju.library HTTP client: the fields of a request.
 * Text fields go in urlParams, files and streams in fileParams; a null value is ignored.
 */
package com.leju.library.http;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AjaxParams {

	public ConcurrentHashMap<String, String> urlParams = new ConcurrentHashMap<String, String>();
	/** Values are File or InputStream. */
	public ConcurrentHashMap<String, Object> fileParams = new ConcurrentHashMap<String, Object>();

	public AjaxParams() {
	}

	public AjaxParams(Map<String, String> source) {
		for (Map.Entry<String, String> e : source.entrySet()) {
			put(e.getKey(), e.getValue());
		}
	}

	public void put(String key, String value) {
		if (key != null && value != null) {
			urlParams.put(key, value);
		}
	}

	public void put(String key, File file) throws FileNotFoundException {
		if (key == null || file == null) {
			return;
		}
		if (!file.isFile()) {
			throw new FileNotFoundException(file.getPath());
		}
		fileParams.put(key, file);
	}

	public void put(String key, InputStream stream) {
		if (key != null && stream != null) {
			fileParams.put(key, stream);
		}
	}

	public void remove(String key) {
		urlParams.remove(key);
		fileParams.remove(key);
	}

	/**
	 * The text fields as an url-encoded form (a=1&b=2).
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		try {
			for (Map.Entry<String, String> e : urlParams.entrySet()) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(e.getValue(), "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
		return sb.toString();
	}
}
