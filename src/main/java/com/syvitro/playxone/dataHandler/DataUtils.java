/*
 * Factory methods that return Retrofit service proxies for the main API, the v2 API and a settings
 * server at a fixed address. Each delegates to a Retrofit cached in RetrofitClient, so the base
 * URL passed here matters only on the first call.
 */
package com.syvitro.playxone.dataHandler;

import com.syvitro.playxone.dataHandler.online.IDataOnline;
import com.syvitro.playxone.dataHandler.online.MyApiV2;

public class DataUtils {

    private static final String SYREVIO = "http://api.karaoke.example/";
    private static final String SYREVIO_API_V2 = "http://v2-api.karaoke.example";
    public static final String SYREVIO_IP = "http://%1$s";

    public static IDataOnline getDataOnline() {
        return RetrofitClient.getInstance(SYREVIO).create(IDataOnline.class);
    }



    public static MyApiV2 getApiV2Online() {
        return RetrofitClient.getInstanceApiV2(SYREVIO_API_V2).create(MyApiV2.class);
    }

    public static MyApiV2 getIpSettingserver() {
        return RetrofitClient.getSettingIP(String.format(SYREVIO_IP,"203.0.113.10:2240")).create(MyApiV2.class);
    }
}
