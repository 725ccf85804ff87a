/*
 * Performs one blocking HTTP request with Apache HttpClient and returns the response body as a
 * UTF-8 string. LoadActivity calls it from a worker thread to fetch the game config.
 */
package com.tencent.tmgp.xztx;

import android.util.Log;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class HttpTool {

	/**
	 * Accepted values for the method argument of getRequestInfo.
	 */
	public static final int GET = 0X1;
	public static final int POST = 0X2;
	public static final int DELETE = 0X3;

	public static String getRequestInfo(String strUrlPath, List<BasicNameValuePair> params, int method) throws IOException {

		// Returned unchanged when the status is not 200, so callers get the literal word error
		// instead of a body.
		String strResult = "error";

		// A new client for each call, shut down once the response has been read.
		HttpClient httpClient = new DefaultHttpClient();
		HttpUriRequest httpMethod = null;

		switch (method) {

		case GET:

			StringBuilder url = new StringBuilder(strUrlPath);

			// With null or empty params the URL is requested exactly as given.
			if (params != null&&!params.isEmpty()) {
				
				url.append('?');
				for (BasicNameValuePair param : params) {
					url.append(param.getName()).append('=').append(URLEncoder.encode(param.getValue())).append('&');
				}
				// Drops the trailing ampersand, so params a=1 and q=x y produce ?a=1&q=x+y.
				url.deleteCharAt(url.length() - 1);
			}
			
			Log.i("info", "request url:  " + url.toString());
			httpMethod = new HttpGet(url.toString());

			break;
		case POST:

			httpMethod = new HttpPost(strUrlPath);
			if (params != null&&!params.isEmpty()) {

				HttpEntity entity = new UrlEncodedFormEntity(params, "utf-8");
				((HttpPost) httpMethod).setEntity(entity);
			}

			break;
		case DELETE: {
			httpMethod = new HttpDelete(strUrlPath);
			if (params != null&&!params.isEmpty()) {
				
				HttpEntity entity = new UrlEncodedFormEntity(params, "utf-8");
				((HttpPost) httpMethod).setEntity(entity);
			}
			
			break;
		}
		}

		// IOException from the request propagates to the caller.
		HttpResponse httpResponse = httpClient.execute(httpMethod);

		if (httpResponse.getStatusLine().getStatusCode() == 200) {

			strResult = EntityUtils.toString(httpResponse.getEntity(), "utf-8");
		}
		httpClient.getConnectionManager().shutdown();
		
		Log.i("info", strResult);

		return strResult;
	}
}
