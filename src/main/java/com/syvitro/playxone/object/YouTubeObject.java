package com.syvitro.playxone.object;

import com.google.gson.annotations.SerializedName;

/**
 * Gson answer holding a stream link: {data:{link}}. Data is also the payload of the v2
 * stream-url call.
 */
public class YouTubeObject {
    @SerializedName("data")
    private Data data;

    /**
     * Null when the answer has no data key, so check it before calling getLink.
     */
    public Data getData() {
        return data;
    }

    public static class Data {
        @SerializedName("link")
        private String link;

        /**
         * Null when the key is absent.
         */
        public String getLink() {
            return link;
        }
    }
}
