package com.norronex.nettools;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HttpContext;

/**
 * One AsyncHttpClient shared by every screen.
 */
public class HttpUtil {
	/**
	 * Handlers whose answers are on their way. loopj 1.4.4 passes an answer to the main thread
	 * through a Handler that holds the response handler only weakly, and nothing else holds it once
	 * the request's thread has ended: a garbage collection in between loses the answer. So each one
	 * is held here until the main thread has taken all that its request sent.
	 */
	private static final Set<ResponseHandlerInterface> pending = Collections
			.synchronizedSet(new HashSet<ResponseHandlerInterface>());

	private static final AsyncHttpClient client = new AsyncHttpClient() {
		@Override
		protected RequestHandle sendRequest(DefaultHttpClient httpClient, HttpContext httpContext,
				HttpUriRequest uriRequest, String contentType, ResponseHandlerInterface responseHandler,
				Context context) {
			return super.sendRequest(httpClient, httpContext, uriRequest, contentType, held(responseHandler),
					context);
		}
	};

	/** The handler, held until the main thread has run what its request queued (the finish comes last). */
	private static ResponseHandlerInterface held(final ResponseHandlerInterface handler) {
		pending.add(handler);
		return (ResponseHandlerInterface) Proxy.newProxyInstance(HttpUtil.class.getClassLoader(),
				new Class<?>[] {ResponseHandlerInterface.class}, (proxy, method, args) -> {
					Object result;
					try {
						result = method.invoke(handler, args);
					} catch (InvocationTargetException e) {
						throw e.getCause();
					}
					if (method.getName().equals("sendFinishMessage")) {
						new Handler(Looper.getMainLooper()).post(() -> pending.remove(handler));
					}
					return result;
				});
	}

	public static void get(String url, AsyncHttpResponseHandler handler) {
		client.get(url, handler);
	}

	public static void get(String url, RequestParams params, AsyncHttpResponseHandler handler) {
		client.get(url, params, handler);
	}

	public static void post(String url, RequestParams params, AsyncHttpResponseHandler handler) {
		client.post(url, params, handler);
	}
}
