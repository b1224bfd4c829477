package bravevex.android.sdk.http;

/**
 * How Transport uses a request's cache: the cached body first, or the network first with the cached
 * body standing in when the server can't be reached.
 */
public enum CacheStrategy {
	CACHE_PRIOR, NETWORK_PRIOR
}
