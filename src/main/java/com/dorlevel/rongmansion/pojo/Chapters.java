/*
 * Response record for a chapter with exposed id, title, url, book and author strings; it is
 * Serializable like the other response records here.
 */
package com.dorlevel.rongmansion.pojo;

import com.google.gson.annotations.Expose;
import com.dorlevel.rongmansion.net.ResponseBody;

import java.io.Serializable;

public class Chapters extends ResponseBody implements Serializable{
	
	private static final long serialVersionUID = 7400347812311426872L;
	@Expose
	public String id;
	@Expose
	public String title;
	@Expose
	public String url;
	@Expose
	public String book;
	@Expose
	public String author;
	
}
