/*
 * Response record for a scenic spot; the beacon service builds one by hand from id, title, brief
 * and imgurl and uses its title in notifications.
 */
package com.dorlevel.rongmansion.pojo;

import com.google.gson.annotations.Expose;
import com.dorlevel.rongmansion.net.ResponseBody;

import java.io.Serializable;

public class Scenics extends ResponseBody implements Serializable {

	private static final long serialVersionUID = -5165812959892134303L;

	@Expose
	public String id;
	@Expose
	public String title;
	@Expose
	public String brief;
	@Expose
	public String imgurl;
	@Expose
	public String url;
	
}
