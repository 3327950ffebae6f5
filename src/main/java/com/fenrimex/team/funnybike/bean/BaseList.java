/*
 * Envelope for list responses. It reads the same code and msg keys as Base but has no bill_id, and
 * getEntity returns the parsed List of T as is.
 */
package com.fenrimex.team.funnybike.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * 所有的bean的基类
 * 
 */
public abstract class BaseList<T> implements Serializable {

	private static final long serialVersionUID = -101831398625935762L;

	@SerializedName("code")
	public Integer code;

	@SerializedName("msg")
	public String msg;

	@SerializedName("data")
	public List<T> data;

	public List<T> getEntity() {
		return data;
	}
}
