/*
 * Response record for one book with exposed id, title, author, brief and imgurl strings; it is
 * Serializable, so it can be put into Intent or Bundle extras.
 */
package com.dorlevel.rongmansion.pojo;

import com.google.gson.annotations.Expose;
import com.dorlevel.rongmansion.net.ResponseBody;

import java.io.Serializable;

public class Books extends ResponseBody implements Serializable {

	private static final long serialVersionUID = 641573332970837720L;
	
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
	
}
