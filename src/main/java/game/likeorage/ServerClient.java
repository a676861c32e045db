package game.likeorage;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * The one network class for both screens: SettingsActivity posts the score with it and
 * ResultActivity fetches the rating with it. response holds the body of the last successful
 * reply and is null after a failed post.
 */
public final class ServerClient {
	static String response;

	/**
	 * True only when there is an active network and it is connected, not merely connecting.
	 */
	static boolean isConnected(Context c) {
		ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * Sends params as a UTF-8 form POST and keeps the reply in response. Returns true only on
	 * HTTP 200; on any other status or an IOException response stays null.
	 */
	static boolean post(String url, List<NameValuePair> params) {
		response = null;
		StringBuilder form = new StringBuilder();
		HttpURLConnection conn = null;
		try {
			for (NameValuePair p : params) {
				if (form.length() > 0)
					form.append('&');
				form.append(URLEncoder.encode(p.getName(), "UTF-8")).append('=').append(URLEncoder.encode(p.getValue(), "UTF-8"));
			}
			byte[] body = form.toString().getBytes("UTF-8");
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(5000);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			conn.setFixedLengthStreamingMode(body.length);
			try (OutputStream out = conn.getOutputStream()) {
				out.write(body);
			}
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				return false;
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			try (InputStream in = conn.getInputStream()) {
				byte[] buf = new byte[4096];
				int n;
				while ((n = in.read(buf)) != -1) {
					reply.write(buf, 0, n);
				}
			}
			response = reply.toString("UTF-8");
			return true;
		} catch (IOException e) {
			return false;
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}
}
