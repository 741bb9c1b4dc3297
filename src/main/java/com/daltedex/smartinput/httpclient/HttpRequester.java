package com.daltedex.smartinput.httpclient;

import com.daltedex.net.DaltedexHttpClient;
import com.daltedex.net.ServiceCommand;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * HttpRequester posts a plain JSON command to the online server (the same address and URL
 * scheme as DaltedexHttpClient) and returns the reply text, or null when there is none.
 */
public class HttpRequester {
	private static HttpRequester sInstance;

	public static synchronized HttpRequester getInstance() {
		if (sInstance == null)
			sInstance = new HttpRequester();
		return sInstance;
	}

	public Object doSend(String data, String commandName, HttpResponseHandler handler, HttpErrorHandler errorHandler) {
		DefaultHttpClient client = new DefaultHttpClient();
		try {
			HttpPost req = new HttpPost(DaltedexHttpClient.serverBase() + ServiceCommand.CMD_PRE + commandName);
			req.setHeader("serializer", "json");
			req.setEntity(new ByteArrayEntity(data.getBytes("UTF-8")));
			Object ret = client.execute(req, handler);
			return ret instanceof String ? ret : null;
		} catch (Exception e) {
			errorHandler.reportError(e);
			return null;
		} finally {
			client.getConnectionManager().shutdown();
		}
	}
}
