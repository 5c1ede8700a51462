/*
 * Runs one form POST on a background thread and delivers the parsed reply through the caller's
 * Message. doInBackground builds the URL, writes the params, reads the JSON reply and fills a
 * ResponseBody whose base carries errorCode, errorMsg, info and the request's ClientParams. Any
 * exception gives a body with errorCode -1 and Const.NET instead. onPostExecute runs on the main
 * thread, puts the body in msg.obj and sends it.
 */
package com.dorlevel.rongmansion.net;

import android.os.AsyncTask;
import android.os.Message;

import com.dorlevel.rongmansion.util.CommonUtil;
import com.dorlevel.rongmansion.util.Const;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 把cp.params以表单POST到domain + url，服务器返回{"errorCode":int,"errorMsg":string,"info":any}；
 * info为对象时按type解析，否则为ResponseBody。结果作为msg.obj发给msg的Handler，请求失败时errorCode非0、errorMsg为Const.NET。
 * <p>
 * 运行时可用同名系统属性替换服务器地址：-D{cp.domain}={实际地址}，cp.domain保持原值
 */
public class NetTask extends AsyncTask<Void, Void, ResponseBody> {
	private final String tag = "NetTask";
	private static final int TIMEOUT = 10 * 1000;

	private Message msg;
	private ClientParams cp;
	private Type type;

	public NetTask(Message msg, ClientParams cp, Type type) {
		this.msg = msg;
		this.cp = cp;
		this.type = type;
	}

	@Override
	protected ResponseBody doInBackground(Void... voids) {
		ResponseBody body;
		try {
			// A system property named by cp.domain replaces the base when it is set; otherwise
			// cp.domain is used, and cp.url is appended.
			URL url = new URL(System.getProperty(cp.domain, cp.domain) + cp.url);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			// cp.params must be set: calling getBytes on null throws and ends in the failure
			// branch.
			out.write(cp.params.getBytes("UTF-8"));
			out.close();
			Reader in = new InputStreamReader(conn.getInputStream(), "UTF-8");
			JsonObject reply = JsonParser.parseReader(in).getAsJsonObject();
			in.close();
			JsonElement info = reply.get("info");
			// Only an info object with a concrete Class type is parsed into the pojo; an array,
			// primitive, null or generic Type leaves a plain ResponseBody, with the raw info still
			// in base.
			if (info != null && info.isJsonObject() && type instanceof Class) {
				body = (ResponseBody) CommonUtil.gson.fromJson(info, type);
			} else {
				body = new ResponseBody();
			}
			// A missing errorCode or errorMsg field throws here, which also ends in the failure
			// branch.
			body.base.errorCode = reply.get("errorCode").getAsInt();
			body.base.errorMsg = reply.get("errorMsg").getAsString();
			body.base.info = info == null ? JsonNull.INSTANCE : info;
		} catch (Exception e) {
			CommonUtil.log(tag, cp + ":" + e);
			body = new ResponseBody();
			body.base.errorCode = -1;
			body.base.errorMsg = Const.NET;
		}
		// The request params are attached on both paths, so the handler can tell which request
		// this reply belongs to.
		body.base.params = cp;
		return body;
	}

	@Override
	protected void onPostExecute(ResponseBody body) {
		CommonUtil.log(tag, body.base.toString());
		// msg needs a target Handler set and must not have been sent already.
		msg.obj = body;
		msg.sendToTarget();
	}
}
