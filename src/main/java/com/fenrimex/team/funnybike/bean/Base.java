/*
 * Envelope for single-object responses. Gson fills code, msg, bill_id and data (as T) from the
 * same-named keys, and getEntity returns data unchanged. code is an Integer, so it stays null when
 * the key is absent.
 */
package com.fenrimex.team.funnybike.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 所有的bean的基类，用来处理Result<Entity>Code<0>Message
 */
public abstract class Base<T> implements Serializable {

    private static final long serialVersionUID = -101831398625935762L;

    @SerializedName("code")
    public Integer code;

    @SerializedName("msg")
    public String msg;

    @SerializedName("bill_id")
    public String bill_id;

    @SerializedName("data")
    public T data;

    public T getEntity() {
        return data;
    }
}
