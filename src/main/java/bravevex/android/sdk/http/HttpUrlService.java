package bravevex.android.sdk.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.NoRouteToHostException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Map;
import java.util.zip.GZIPInputStream;

/**
 * Sends a Request over HttpURLConnection and reads the whole answer, whatever its status.
 */
public class HttpUrlService {
	/**
	 * The setting that points every request at another server: a system property such as
	 * "http://127.0.0.1:14909". It replaces the scheme, host and port of the address the request
	 * names and keeps its path and query. Unset, the addresses in the code are used.
	 */
	public static final String SERVER = "lonicerabook.server";

	public Response performRequest(Request<?> req) throws Exception {
		String url = req.getUrl();
		String server = System.getProperty(SERVER);
		if (server != null) {
			url = server + new URL(url).getFile();
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(30000);
		for (Map.Entry<String, String> header : req.getHeaders().entrySet()) {
			conn.setRequestProperty(header.getKey(), header.getValue());
		}
		try {
			if (req.getMethod() == 1) {
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
				OutputStream os = conn.getOutputStream();
				os.write(req.encodeParams().getBytes("utf-8"));
				os.close();
			}
			int responseCode = conn.getResponseCode();
			InputStream is = responseCode < 400 ? conn.getInputStream() : conn.getErrorStream();
			// A request that asks for gzip itself gets the body compressed.
			if (is != null && "gzip".equalsIgnoreCase(conn.getContentEncoding())) {
				is = new GZIPInputStream(is);
			}
			return new Response(responseCode, is == null ? null : readAll(is));
		} catch (UnknownHostException | NoRouteToHostException e) {
			// Transport falls back to the cache only on ConnectException.
			ConnectException ce = new ConnectException(e.getMessage());
			ce.initCause(e);
			throw ce;
		} finally {
			conn.disconnect();
		}
	}

	private static byte[] readAll(InputStream is) throws IOException {
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int count;
		while ((count = is.read(buffer)) != -1) {
			os.write(buffer, 0, count);
		}
		is.close();
		return os.toByteArray();
	}
}
