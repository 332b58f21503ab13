/*
 * Sends blocking HTTP GET and POST requests with the Apache client and returns each response body
 * as a string. It also checks a server reply for a true status element and shows error text as a
 * toast. Each request builds its own client and shuts that client's connection manager down
 * afterwards, so calls share no connection state.
 */
package com.fenrotix.assettracker.util.http;

import android.app.Activity;
import android.widget.Toast;

import com.fenrotix.assettracker.util.Utils;
import com.fenrotix.assettracker.util.string.StringUtil;

import org.apache.http.HttpEntity;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;

public class HttpUtils {

    public HttpUtils() {
    }

    /**
     * BasicResponseHandler returns the body for success codes and throws HttpResponseException for
     * a status of 300 or above. The finally block releases the connection on both paths.
     */
    public static String getHttpGetResponse(String url) throws Exception {
        DefaultHttpClient hc = new DefaultHttpClient();
        ResponseHandler<String> res = new BasicResponseHandler();
        HttpGet getMethod = new HttpGet(url);
        try {
            return hc.execute(getMethod, res);
        } finally {
            hc.getConnectionManager().shutdown();
        }
    }

    public static String getHttpPostResponse(String url, String body) throws Exception {
        // getBytes() encodes the body with the platform default charset.
        return getHttpPostResponse(url, body.getBytes());
    }

    public static String getHttpPostResponse(String url, byte[] body) throws Exception {
        DefaultHttpClient hc = new DefaultHttpClient();
        ResponseHandler<String> res = new BasicResponseHandler();
        HttpPost postMethod = new HttpPost(url);
        HttpEntity he = new ByteArrayEntity(body);
        postMethod.setEntity(he);
        try {
            return hc.execute(postMethod, res);
        } finally {
            hc.getConnectionManager().shutdown();
        }
    }

    /**
     * Null or blank input throws. Otherwise upper-casing makes the match case-insensitive, so
     * <Status>true</Status> anywhere in the reply returns true.
     */
    public static boolean isValidResponseFromServer(String response) throws Exception {
        if (StringUtil.isEmpty(response)) {
            Exception e = new Exception("Invalid message format");
            throw e;
        }
        return response.toUpperCase().indexOf("<STATUS>TRUE</STATUS>") >= 0;
    }

    public static void notifyHttpErrorResponse(final Activity act, String msg, String title) {
        Utils.showToast(act, msg, Toast.LENGTH_LONG);
    }
}
