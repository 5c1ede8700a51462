/*
 * Response record for an information item with exposed strings plus an int type that starts at 1
 * and keeps that value unless a parser or caller assigns another.
 */
package com.dorlevel.rongmansion.pojo;

import com.google.gson.annotations.Expose;
import com.dorlevel.rongmansion.net.ResponseBody;

import java.io.Serializable;

public class Information extends ResponseBody implements Serializable {

	private static final long serialVersionUID = 6298031218461888905L;

	@Expose
	public String id;
	@Expose
	public String title;
	@Expose
	public String author;
	@Expose
	public String brief;
	@Expose
	public String imgurl;
	@Expose
	public String time;
	@Expose
	public String url;
	@Expose
	public int type = 1;

}
