package com.norronex.nettools;

import android.os.Handler;
import android.os.Looper;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * One AsyncHttpClient shared by every screen.
 *
 * loopj 1.4.4 reaches a handler from the messages it posts to the handler's thread only through a
 * WeakReference, and the screens keep no other reference to their anonymous handlers: a garbage
 * collection between the answer and its delivery dropped the answer without a word. So each
 * handler is held here until its finish message, the last one a request sends, has been handled.
 */
public class HttpUtil {
	private static final AsyncHttpClient client = new AsyncHttpClient();
	private static final Set<Object> pending = Collections.synchronizedSet(new HashSet<Object>());

	public static void get(String url, AsyncHttpResponseHandler handler) {
		client.get(url, keep(handler));
	}

	public static void get(String url, RequestParams params, AsyncHttpResponseHandler handler) {
		client.get(url, params, keep(handler));
	}

	public static void post(String url, RequestParams params, AsyncHttpResponseHandler handler) {
		client.post(url, params, keep(handler));
	}

	/** The handler, held until its finish message has been handled on this thread. */
	private static ResponseHandlerInterface keep(final AsyncHttpResponseHandler handler) {
		if (Looper.myLooper() == null) {
			return handler;
		}
		final Handler thread = new Handler();
		pending.add(handler);
		return (ResponseHandlerInterface) Proxy.newProxyInstance(HttpUtil.class.getClassLoader(),
				new Class<?>[] { ResponseHandlerInterface.class }, (proxy, method, args) -> {
					try {
						return method.invoke(handler, args);
					} catch (InvocationTargetException e) {
						throw e.getCause();
					} finally {
						if (method.getName().equals("sendFinishMessage")) {
							thread.post(() -> pending.remove(handler));
						}
					}
				});
	}
}
