/*
 * Envelope for responses whose data is a plain string. It uses the same code, msg and bill_id keys
 * as Base but takes no type parameter.
 */
package com.fenrimex.team.funnybike.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class None implements Serializable {

    @SerializedName("code")
    public Integer code;

    @SerializedName("msg")
    public String msg;

    @SerializedName("bill_id")
    public String bill_id;

    @SerializedName("data")
    public String data;
}
