/*
 * Response type that adds three exposed String fields, text, download and version, to
 * ResponseBody.
 */
package com.dorlevel.rongmansion.pojo;

import com.google.gson.annotations.Expose;
import com.dorlevel.rongmansion.net.ResponseBody;

public class AppUpdate extends ResponseBody{
	@Expose
	public String text;
	@Expose
	public String download;
	@Expose
	public String version;
	
	
}
