/*
 * Holds one request's server base, path and form body; base and path default to constants from
 * Const, and toString is used in log lines.
 */
package com.dorlevel.rongmansion.net;

import com.dorlevel.rongmansion.util.Const;

/**
 * 一次请求的参数：服务器地址domain、路径url和表单参数params
 */
public class ClientParams {
	public String domain = Const.WEB_OUT_URL;
	public String url = Const.INDEX_URL;
	public String params;

	@Override
	public String toString() {
		return "domain:" + domain + ",url:" + url + ",params:" + params;
	}
}
