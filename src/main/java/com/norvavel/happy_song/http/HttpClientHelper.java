/*
 * Sends each request on a new DefaultHttpClient with the same connect and read timeout, and
 * returns the body as text. The three public methods only build the request, a GET, a form-encoded
 * POST or a multipart POST, and all pass it to execute(), which does the sending and the status
 * check.
 */
package com.norvavel.happy_song.http;

import com.norvavel.happy_song.util.Const;
import com.norvavel.happy_song.util.MyException;

import java.io.File;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;

/**
 * GET, form POST and multipart POST; each returns the reply's body, read in Const.ENCODING, and
 * throws when the request fails or the reply is not 200.
 */
public class HttpClientHelper {
	/**
	 * Milliseconds, 20 s, used both for opening the connection and for each wait on the socket.
	 */
	private static final int TIMEOUT = 20000;

	public static String doHttpGetRequest(String url) throws Exception {
		return execute(new HttpGet(url));
	}

	/**
	 * params is an already built form body such as "name=a&point=1".
	 */
	public static String doPostRequest(String url, String params) throws Exception {
		HttpPost post = new HttpPost(url);
		// The body is encoded in Const.ENCODING and the Content-Type names that same charset, so
		// non-ASCII values such as a nickname are decoded by the server the way they were encoded.
		StringEntity entity = new StringEntity(params, Const.ENCODING);
		entity.setContentType("application/x-www-form-urlencoded; charset=" + Const.ENCODING);
		post.setEntity(entity);
		return execute(post);
	}

	public static String post(String url, Map<String, String> params,
			Map<String, File> files) throws Exception {
		HttpPost post = new HttpPost(url);
		MultipartEntityBuilder builder = MultipartEntityBuilder.create();
		ContentType text = ContentType.create("text/plain", Const.ENCODING);
		// Each text field becomes a plain-text part in Const.ENCODING and each file a binary part
		// under its map key; both maps are iterated, so neither may be null, and an empty file map
		// sends only the text parts.
		for (Map.Entry<String, String> param : params.entrySet()) {
			builder.addTextBody(param.getKey(), param.getValue(), text);
		}
		for (Map.Entry<String, File> file : files.entrySet()) {
			builder.addBinaryBody(file.getKey(), file.getValue());
		}
		post.setEntity(builder.build());
		return execute(post);
	}

	private static String execute(HttpUriRequest request) throws Exception {
		// A new client per call shares no connections or cookies with earlier calls.
		HttpClient client = new DefaultHttpClient();
		client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, TIMEOUT);
		client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, TIMEOUT);
		HttpResponse response = client.execute(request);
		int status = response.getStatusLine().getStatusCode();
		// Any status other than 200 becomes a MyException with the code in its message, e.g. "请求失败
		// 500", so callers only ever see the body of a successful reply.
		if (status != HttpStatus.SC_OK) {
			throw new MyException("请求失败 " + status);
		}
		return EntityUtils.toString(response.getEntity(), Const.ENCODING);
	}
}
