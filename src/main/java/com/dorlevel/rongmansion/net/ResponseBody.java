/*
 * Base class for parsed replies: base holds the reply's envelope fields and the request's params,
 * filled in by the network task after parsing, not by Gson.
 */
package com.dorlevel.rongmansion.net;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;

/**
 * 所有pojo的父类；base保存服务器返回的errorCode、errorMsg、info和发出请求时的参数，不参与gson解析
 */
public class ResponseBody {
	public Base base = new Base();

	public static class Base {
		/**0为成功*/
		public int errorCode;
		public String errorMsg;
		/**
		 * Starts as JsonNull instead of null, so readers need no null check.
		 */
		public JsonElement info = JsonNull.INSTANCE;
		public ClientParams params;

		@Override
		public String toString() {
			return "errorCode:" + errorCode + ",errorMsg:" + errorMsg + ",info:" + info + ",params:" + params;
		}
	}
}
