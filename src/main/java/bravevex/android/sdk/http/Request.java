package bravevex.android.sdk.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

import bravevex.lonicerabook.cache.CacheManager;

/**
 * What one HTTP request sends and how its answer is parsed. Transport sends it through
 * HttpUrlService; a request does no networking of its own.
 */
public abstract class Request<T> {
	/** Asked whether a request that timed out is sent again. */
	public interface RetryPolicy {
		boolean retry();
	}

	/** Told on the worker thread just before the request is sent. */
	public interface ProcessCallback {
		void onPreSendRequest();
	}

	private final Map<String, String> params = new LinkedHashMap<String, String>();
	private final Map<String, String> headers = new LinkedHashMap<String, String>();
	private boolean encrypted = true;
	private ResponseListener<T> responseListener;
	private CacheManager cacheManager;
	private CacheStrategy cacheStrategy;
	/** None by default, so a timeout is not retried. */
	protected RetryPolicy retryPolicy;
	protected ProcessCallback processCallback;

	public abstract String getHost();

	/** May be null when getHost already holds the whole address. */
	public abstract String getPath();

	/** 0 sends the parameters in the query (GET), 1 in a form body (POST). */
	public abstract int getMethod();

	public abstract T createFrom(int responseCode, byte[] data) throws Exception;

	/** Replaces an earlier value of the same name; a null value is not sent. */
	public void addParam(String name, String value) {
		params.put(name, value);
	}

	public void addHeader(String name, String value) {
		headers.put(name, value);
	}

	public Map<String, String> getHeaders() {
		return headers;
	}

	/** Whether the answer's body is Bravevex text; the parameters are sent plain either way. */
	public boolean isEncrypted() {
		return encrypted;
	}

	public void setEncrypted(boolean encrypted) {
		this.encrypted = encrypted;
	}

	public ResponseListener<T> getResponseListener() {
		return responseListener;
	}

	public void setResponseListener(ResponseListener<T> responseListener) {
		this.responseListener = responseListener;
	}

	public CacheManager getCacheManager() {
		return cacheManager;
	}

	public void setCacheManager(CacheManager cacheManager) {
		this.cacheManager = cacheManager;
	}

	public CacheStrategy getCacheStrategy() {
		return cacheStrategy;
	}

	public void setCacheStrategy(CacheStrategy cacheStrategy) {
		this.cacheStrategy = cacheStrategy;
	}

	public RetryPolicy getRetryPolicy() {
		return retryPolicy;
	}

	public ProcessCallback getProcessCallback() {
		return processCallback;
	}

	/** The address, with the parameters for a GET; also the key of the cached answer. */
	public String getUrl() {
		String url = getPath() == null ? getHost() : getHost() + getPath();
		String query = encodeParams();
		if (getMethod() == 0 && query.length() > 0) {
			url += (url.indexOf('?') < 0 ? "?" : "&") + query;
		}
		return url;
	}

	/** The parameters as application/x-www-form-urlencoded text, in the order they were added. */
	String encodeParams() {
		StringBuilder builder = new StringBuilder();
		try {
			for (Map.Entry<String, String> param : params.entrySet()) {
				if (param.getValue() != null) {
					if (builder.length() > 0) {
						builder.append('&');
					}
					builder.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
							.append(URLEncoder.encode(param.getValue(), "UTF-8"));
				}
			}
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		return builder.toString();
	}
}
