package bravevex.android.sdk.http;

/**
 * A job for Transport.execute: onPreExecute on the caller's thread, doInBackground on a pool thread,
 * onPostExecute with its result on the main thread.
 */
public interface BackgroundTask<Result> {
	void onPreExecute();

	Result doInBackground();

	void onPostExecute(Result result);
}
