package com.daltedex.smartinput.httpclient;

import android.text.TextUtils;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.util.EntityUtils;

/**
 * HttpResponseHandler returns the HTTP response body as a UTF-8 string, or
 * false when the body is empty.
 */
public class HttpResponseHandler implements ResponseHandler<Object> {
	public Object handleResponse(HttpResponse response)
			throws ClientProtocolException, IOException {
		String respBody = response.getEntity() == null ? null
				: EntityUtils.toString(response.getEntity(), "UTF-8");
		// An empty or null body yields Boolean false instead of a String, so callers must check
		// the type before using the result.
		return TextUtils.isEmpty(respBody) ? false : respBody;
	}
}
