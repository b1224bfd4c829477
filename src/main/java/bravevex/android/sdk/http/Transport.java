/*
 * Sends Request objects over HTTP on a shared fixed thread pool and delivers parsed results to the
 * request's ResponseListener through a Handler, or returns them synchronously through sendSync.
 * call applies the request's cache strategy around HttpUrlService, reading cached bytes before or
 * after the network, and retries timeouts under the retry policy. Worker and sendSync then pass
 * 200 bodies to createFrom. The same pool also runs generic background jobs with optional
 * follow-ups on the handler's thread.
 */
package bravevex.android.sdk.http;

import android.os.Handler;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 使用Request对象设置请求参数，并使用本类发出http请求
 */
public abstract class Transport {
	private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
	/**
	 * This pool is separate from FileTransport's, though its threads carry the same name pattern.
	 */
	private static final ExecutorService executor = Executors.newFixedThreadPool(CPU_COUNT * 2 + 1,
			new ThreadFactory() {
				private final AtomicInteger count = new AtomicInteger(1);

				@Override
				public Thread newThread(Runnable r) {
					return new Thread(r, "TransportTask #" + count.getAndIncrement());
				}
			});

	/**
	 * Like FileTransport's handler, it binds to the Looper of the thread that first initializes
	 * this class.
	 */
	static final Handler handler = new Handler();

	/**
	 * 发送请求，在子线程执行，结果在UI线程回调，回调函数为ResponseListener
	 * {@link Request#setResponseListener(ResponseListener)} ，实现对请求的回调。
	 * 函数有三个参数，分别为:http响应码，解析后的对象，异常。需要根据具体的参数自行判断结果
	 *
	 * @param req 请求对象
	 */
	public static final <T> void send(Request<T> req) {
		try {
			executor.execute(new Worker<T>(req));
		} catch (RejectedExecutionException e) {
			if (req.getResponseListener() != null) {
				// Runs on the caller's thread, not through the handler.
				req.getResponseListener().onResponse(-1, null, e);
			}
		}
	}

	/** 在当前线程同步发送请求并解析结果 */
	public static final <T> BravevexResponse<T> sendSync(BravevexRequest<T> req) {
		Response res;
		try {
			res = call(req);
		} catch (Exception e) {
			e.printStackTrace();
			// Exceptions from call, such as a timeout after retries run out, are returned with
			// responseCode -1 and resultCode -1.
			return new BravevexResponse<>(-1, -1, null, e);
		}

		if (res == null) {
			return new BravevexResponse<>(-1, -1, null, new Exception("No response."));
		}

		int responseCode = res.responseCode;
		// 此时接口没有成功，那么就直接返回
		if (responseCode != 200) {
			// A non-200 reply is returned without parsing, with resultCode -1 and no exception.
			return new BravevexResponse<>(responseCode, -1, null, null);
		}

		byte[] content = res.data;
		T object = null;
		try {
			object = req.createFrom(responseCode, content);
		} catch (Exception e) {
			e.printStackTrace();
			return new BravevexResponse<>(-1, -1, null, e);
		}

		// resultCode is read right after createFrom on the same thread, so it is the value just
		// parsed.
		return new BravevexResponse<>(responseCode, req.resultCode, object, null);
	}

	/** 在子線程執行方法，不需要再UI執行回調 */
	public static void execute(Runnable background) {
		executor.execute(background);
	}

	/** 在子線程執行背景方法，完成之後在UI線程再執行方法 */
	public static void execute(final Runnable background, final Runnable post) {
		executor.execute(new Runnable() {

			@Override
			public void run() {
				if (background != null) {
					try {
						background.run();
					} catch (Exception e) {
						// Exceptions are printed and not rethrown, so post is still posted.
						e.printStackTrace();
					}
				}
				if (post != null) {
					handler.post(post);
				}
			}
		});
	}

	/** 延迟delayMillis毫秒后在子线程执行任务，结果在UI线程回调 */
	public static <Result> void execute(final BackgroundTask<Result> task, final long delayMillis) {
		if (task == null) {
			throw new NullPointerException("Task is null.");
		}
		// onPreExecute runs on the caller's thread. The delay counts from when a pool thread
		// starts the task, not from this call.
		task.onPreExecute();
		executor.execute(new Runnable() {
			@Override
			public void run() {
				if (delayMillis > 0) {
					try {
						Thread.sleep(delayMillis);
					} catch (InterruptedException e) {
						// An interrupt cuts the delay short, but the task still runs.
						e.printStackTrace();
					}
				}
				final Result result = task.doInBackground();
				handler.post(new Runnable() {
					@Override
					public void run() {
						task.onPostExecute(result);
					}
				});
			}
		});
	}

	private static Response call(Request<?> req) throws Exception {
		Response result;
		// 缓存优先时先读取缓存
		if ((req.getCacheManager() != null) && (req.getCacheStrategy() != null)
				&& (req.getCacheStrategy() == CacheStrategy.CACHE_PRIOR)) {
			// With CACHE_PRIOR, a non-empty cached body is returned as a 200 without a network
			// call; an empty or missing one falls through to the network.
			byte[] responseBody = req.getCacheManager().getBytes(req.getUrl());
			if ((responseBody != null) && (responseBody.length > 0)) {
				result = new Response(200, responseBody);
				return result;
			}
		}
		// 请求网络
		while (true) {
			try {
				result = new HttpUrlService().performRequest(req);
				// Every non-empty 200 body is cached whenever a cache manager is set, whatever the
				// strategy.
				if ((result.responseCode == 200) && (result.data != null) && (result.data.length > 0)
						&& (req.getCacheManager() != null)) {
					req.getCacheManager().putBytes(req.getUrl(), result.data);
				}
			} catch (ConnectException e) {
				// 目标网络无法访问
				if ((req.getCacheManager() != null) && (req.getCacheStrategy() != null)
						&& (req.getCacheStrategy() == CacheStrategy.NETWORK_PRIOR)) {
					// Only NETWORK_PRIOR falls back to the cache when the connection fails; other
					// strategies rethrow.
					byte[] responseBody = req.getCacheManager().getBytes(req.getUrl());
					if ((responseBody != null) && (responseBody.length > 0)) {
						result = new Response(200, responseBody);
						break;
					}
				}
				throw e;
			} catch (SocketTimeoutException e) {
				// 连接或读取超时。可以尝试重试
				retry(req, e);
				// The request is sent again only if retry returned without throwing.
				continue;
			}
			break;
		}

		return result;
	}

	private static void retry(Request<?> req, Exception e) throws Exception {
		if (req.getRetryPolicy() == null) {
			throw e;
		}
		if (!req.getRetryPolicy().retry()) {
			throw e;
		}
	}

	/** 注意：在实现接口的回调方法时，将使用线程切换技术，将回调方法置于UI线程 */
	static class Worker<T> implements Runnable {
		Request<T> req;

		public Worker(Request<T> req) {
			this.req = req;
		}

		@Override
		public void run() {
			Response res;
			try {
				// onPreSendRequest runs on the pool thread, not the UI thread.
				if (req.getProcessCallback() != null) {
					req.getProcessCallback().onPreSendRequest();
				}
				res = call(req);

				if (res == null) {
					response(-1, null, new Exception("No response."));
					return;
				}

				int responseCode = res.responseCode;
				// 此时接口没有成功，那么就直接返回
				if (responseCode != 200) {
					// The listener receives the code with a null object and a null exception.
					response(responseCode, null, null);
					return;
				}

				byte[] content = res.data;
				T object = req.createFrom(responseCode, content);
				response(responseCode, object, null);
			} catch (Exception e) {
				// Network and parse exceptions alike reach the listener with code -1.
				response(-1, null, e);
			}
		}

		// 通过Handler在UI线程回调
		private void response(final int responseCode, final T dest, final Exception e) {
			if (req.getResponseListener() == null)
				return;
			handler.post(new Runnable() {
				@Override
				public void run() {
					req.getResponseListener().onResponse(responseCode, dest, e);
				}
			});
		}
	}
}
