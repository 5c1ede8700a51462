/*
 * Response record for a souvenir with exposed strings and a float price; it is Serializable, so
 * instances can be passed as Intent or Bundle extras.
 */
package com.dorlevel.rongmansion.pojo;

import com.google.gson.annotations.Expose;
import com.dorlevel.rongmansion.net.ResponseBody;

import java.io.Serializable;

public class Souvenirs extends ResponseBody implements Serializable {

	private static final long serialVersionUID = 7353150394913058296L;
	@Expose
	public String id;
	@Expose
	public String name;
	@Expose
	public String imgurl;
	@Expose
	public float price;
	@Expose
	public String brief;
	@Expose
	public String buyhow;
	@Expose
	public String content;
	
}
