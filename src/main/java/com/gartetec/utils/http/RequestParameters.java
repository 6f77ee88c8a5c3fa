package com.gartetec.utils.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/** Parameters of a form POST, kept in insertion order. */
public class RequestParameters {

	/** parameters */
	private final Map<String, String> params = new LinkedHashMap<String, String>();

	/**
	 * Set a parameter. A null value is sent as an empty one.
	 * @param name Name
	 * @param value Value
	 */
	public void put(String name, String value) {
		// Null names are dropped. A repeated name keeps its first position and takes the last
		// value.
		if(name != null) {
			params.put(name, value == null ? "" : value);
		}
	}

	/**
	 * Encode as application/x-www-form-urlencoded (UTF-8).
	 * @return Encoded parameters, e.g. "a=1&b=x+y"
	 */
	public String encode() {
		StringBuilder builder = new StringBuilder();
		try {
			for(Iterator<Map.Entry<String, String>> iterator = params.entrySet().iterator(); iterator.hasNext();) {
				Map.Entry<String, String> entry = iterator.next();
				// The '&' goes before every entry but the first. An empty map encodes to "".
				if(builder.length() > 0) {
					builder.append('&');
				}
				// URLEncoder turns a space into '+', so "x y" becomes "x+y".
				builder.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
			}
		} catch(UnsupportedEncodingException e) {
			// UTF-8 is always supported
			throw new IllegalStateException(e);
		}
		return builder.toString();
	}

	@Override
	public String toString() {
		return encode();
	}

}
