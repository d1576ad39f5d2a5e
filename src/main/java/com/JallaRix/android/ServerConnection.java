package com.JallaRix.android;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Plain HTTP calls to the gym's content server.
 */
public class ServerConnection {

	/**
	 * POSTs to url, whose parameters ride in its query, and returns the response body. Any
	 * failure returns "".
	 */
	public static String SendHttpPostRequest1(String url) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.getOutputStream().close();
			// An error status throws here, and so returns "".
			InputStream input = connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte data[] = new byte[1024];
			int count;
			while ((count = input.read(data)) != -1) {
				body.write(data, 0, count);
			}
			input.close();
			return body.toString("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
}
