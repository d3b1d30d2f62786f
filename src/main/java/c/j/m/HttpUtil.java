/*
 * Sends a form-encoded POST to a URL and returns the whole reply body decoded as UTF-8 text. The
 * body is built from a list of NameValuePair entries, and the connection is closed when the call
 * ends.
 */
package c.j.m;

import org.apache.http.NameValuePair;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

/**
 * <p>
 * 功能：HTTP请求
 */
public class HttpUtil {

	/**
	 * Posts the NameValuePair params form-encoded and returns the body. Anything but 200 throws.
	 */
	public static String getDataFromHttp(String url, List params) throws Exception {
		// Pairs are joined as name=value with '&' between them, and URLEncoder turns spaces into
		// '+'. So [("q","a b"), ("n","1")] gives "q=a+b&n=1", and an empty list sends an empty
		// body.
		StringBuilder form = new StringBuilder();
		for (Object o : params) {
			// Each element must be a NameValuePair, or the cast throws ClassCastException.
			NameValuePair pair = (NameValuePair) o;
			if (form.length() > 0) {
				form.append('&');
			}
			form.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
					.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		// Timeouts are in milliseconds: 10 s to connect and 20 s of silence between reads, and
		// hitting either one throws.
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(20000);
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try {
			OutputStream out = conn.getOutputStream();
			out.write(form.toString().getBytes("UTF-8"));
			out.close();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new Exception("HTTP " + conn.getResponseCode() + " for " + url);
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			// Bytes are collected before decoding, so a multibyte UTF-8 character split across two
			// 1024-byte chunks still decodes correctly.
			byte[] data = new byte[1024];
			int temp;
			while ((temp = in.read(data)) != -1) {
				body.write(data, 0, temp);
			}
			in.close();
			return body.toString("UTF-8");
		} finally {
			// Runs both on return and on every throw.
			conn.disconnect();
		}
	}
}
