package com.syvitro.playxone.object;

import com.google.gson.annotations.SerializedName;

/**
 * Gson payload of the token answer: the token and its timeout.
 */
public class AuthorizationObject {
    /**
     * Token is null, and timeout 0, when the answer lacks those fields.
     */
    @SerializedName("token")
    private String token;
    @SerializedName("timeout")
    private long timeout;

    public String getToken() {
        return token;
    }

    public long getTimeout() {
        return timeout;
    }
}
