package bravevex.android.sdk.http;

/**
 * The raw answer of an HTTP request: its status code and its whole body (null when there is none).
 */
public class Response {
	public final int responseCode;

	public final byte[] data;

	public Response(int responseCode, byte[] data) {
		this.responseCode = responseCode;
		this.data = data;
	}
}
