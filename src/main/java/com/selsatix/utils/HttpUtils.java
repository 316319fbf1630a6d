/*
 * Makes blocking HTTP calls over HttpURLConnection. doPost form-encodes a map into a body and
 * passes it to send, which issues a GET or a POST, requires status 200 and reads the whole reply
 * as UTF-8 text. The connection is disconnected in the finally block on success and on failure
 * alike.
 */
package com.selsatix.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Synchronous form POST; call it off the UI thread.
 */
public class HttpUtils {

	/** Posts params UTF-8 form-encoded and returns the reply text. Throws on any failure. */
	public static String doPost(String url, Map<String, String> params) throws Exception {
		StringBuilder body = new StringBuilder();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			if (body.length() > 0) {
				body.append('&');
			}
			// A null value is sent as an empty field, so {a=null} gives "a=". An empty map gives
			// an empty body, which is still sent as a POST.
			String value = entry.getValue() == null ? "" : entry.getValue();
			body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
					.append(URLEncoder.encode(value, "UTF-8"));
		}
		return send(url, body.toString());
	}

	/**
	 * A GET when body is null, else a form POST of body as given, in UTF-8. Returns the reply
	 * text; throws on any failure, a status other than 200 included.
	 */
	public static String send(String url, String body) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(20000);
			if (body != null) {
				byte[] bytes = body.getBytes("UTF-8");
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type",
						"application/x-www-form-urlencoded; charset=UTF-8");
				// The length comes from the encoded bytes, not the character count, so multi-byte
				// text such as Chinese still gets a correct Content-Length.
				conn.setFixedLengthStreamingMode(bytes.length);
				OutputStream out = conn.getOutputStream();
				out.write(bytes);
				out.close();
			}
			// Reading the code sends the request and waits for the reply, within the 15 s connect
			// timeout and 20 s read timeout set above.
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + code + " from " + url);
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] b = new byte[4096];
			int n;
			while ((n = in.read(b)) != -1) {
				buf.write(b, 0, n);
			}
			in.close();
			// All bytes are gathered first and decoded once, so a multi-byte character split
			// across two 4096-byte reads is not broken.
			return buf.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}
}
