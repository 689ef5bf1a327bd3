package com.syvitro.playxone.object.base;

import com.google.gson.annotations.SerializedName;

/**
 * Gson envelope of the v2 API answers: {data, err, msg}. msg holds "Token invalid" when the token
 * has expired; err is -1 on failure.
 */
public class BaseResponse<T> {
    @SerializedName("data")
    private T data;
    @SerializedName("err")
    private int err;
    @SerializedName("msg")
    private String msg;

    public T getData() {
        return data;
    }

    /**
     * 0 when the key is absent, so a missing err does not read as the -1 failure.
     */
    public int getErr() {
        return err;
    }

    public String getMsg() {
        return msg;
    }
}
