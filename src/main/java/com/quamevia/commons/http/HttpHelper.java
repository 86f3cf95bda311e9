package com.quamevia.commons.http;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

import org.apache.http.HttpEntity;

/**
 * The app's HTTP calls on one shared loopj client: binary request packets posted to the server,
 * voice files uploaded as multipart forms and downloaded by URL. Answers come back to the handler.
 */
public class HttpHelper {

	private static final AsyncHttpClient client = new AsyncHttpClient();

	/**
	 * Posts entity (a request packet) to url; contentType may be null.
	 */
	public static void post(Context context, String url, HttpEntity entity, String contentType,
			ResponseHandlerInterface handler) {
		client.post(context, url, entity, contentType, handler);
	}

	/**
	 * Posts params as a multipart form (the voice file) to url.
	 */
	public static void upload(String url, RequestParams params, ResponseHandlerInterface handler) {
		client.post(url, params, handler);
	}

	/**
	 * Gets the file at url.
	 */
	public static void download(String url, ResponseHandlerInterface handler) {
		client.get(url, handler);
	}
}
