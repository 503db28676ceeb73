/*
 * Sends requests to one fixed server and parses each response body into a JSONObject. The
 * constructor reads the phone number and IMEI from the given Context. doRequest and doPostRequest
 * build the URL by adding a request path to SERVER_ADDRESS. doPostRequest also adds the query
 * string that init() rebuilds just before each call. uploadFile sends form fields and files to a
 * URL the caller supplies. Callers pass a parsed response to checkResult, which turns error result
 * codes into MyException.
 */
package com.norvavel.happy_song.service;

import android.content.Context;
import android.util.Log;

import com.norvavel.happy_song.http.HttpClientHelper;
import com.norvavel.happy_song.util.CommonUtil;
import com.norvavel.happy_song.util.MyException;

import java.io.File;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HappyService {
	public final static String SERVER_ADDRESS = "http://www.musicapp.example/songs/";
	public static final String APP_ID = "YOUR_APP_ID";
	public static final String APP_SECRET = "YOUR_APP_SECRET";
	public static final String VERSION = "1.0";// app版本号
	private String reqStr; // 公用字段
	private String tel;
	private String imei;
	private Context context;

	public HappyService(Context context) {
		tel = CommonUtil.getPhoneNum(context);
		// When CommonUtil.isEmpty reports the number empty, tel is stored as an empty string.
		if (CommonUtil.isEmpty(tel)) {
			tel = "";
		}
		imei = CommonUtil.getImei(context);
		this.context = context;
	}

	public JSONObject doRequest(Object req) throws Exception, JSONException {
		init();
		// The path comes from req.toString(), so for req "list" the URL becomes SERVER_ADDRESS
		// followed by "list".
		String urlStr = SERVER_ADDRESS + req.toString();
		Log.e("url", "urlStr==" + urlStr);
		String result = HttpClientHelper.doHttpGetRequest(urlStr);
		Log.e("url", "result==" + result);
		JSONObject json = new JSONObject(result);
		return json;
	}

	public JSONObject doPostRequest(String req, String params)
			throws Exception, JSONException {
		init();
		// init() has run just before, so reqStr is set: req "add" gives SERVER_ADDRESS +
		// "add?appid=" + APP_ID + "&version=1.0".
		String urlStr = SERVER_ADDRESS + req + reqStr;
		String result = HttpClientHelper.doPostRequest(urlStr, params);
		JSONObject json = new JSONObject(result);
		return json;
	}

	public JSONObject uploadFile(String urlStr, Map<String, String> params,
			Map<String, File> file) throws MyException, Exception,
			JSONException {
		String result = HttpClientHelper.post(urlStr, params, file);
		Log.e("url", "res===" + result);
		JSONObject json = new JSONObject(result);
		return json;
	}

	/**
	 * 初始化
	 */
	public void init() {
		reqStr = "?appid=" + APP_ID + "&version=" + VERSION;
	}

	/***
	 * 验证结果,如果错误则抛出异常
	 * 
	 * @param obj
	 * @throws JSONException
	 * @throws MyException
	 */
	public void checkResult(JSONObject obj) throws MyException, JSONException {
		// Result codes 0 and 2 both throw with the server's errorMsg, and any other code, such as
		// 1, returns normally.
		if (obj.getInt("result") == 0) {
			throw new MyException(obj.getString("errorMsg"));
		} else if (obj.getInt("result") == 2) {
			throw new MyException(obj.getString("errorMsg"));
		}
	}

}
