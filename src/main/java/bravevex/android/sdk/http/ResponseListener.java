package bravevex.android.sdk.http;

/**
 * Called on the main thread with the HTTP code, the parsed object (or null) and the exception (or
 * null) of a request sent by Transport.
 */
public interface ResponseListener<T> {
	void onResponse(int responseCode, T dest, Exception e);
}
