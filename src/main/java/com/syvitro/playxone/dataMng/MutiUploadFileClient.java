/*
 * Builds a new Retrofit client with a Gson converter on every call and returns an
 * ApiServiceUploadFile implementation from it; nothing is cached.
 */
package com.syvitro.playxone.dataMng;

import com.syvitro.playxone.constants.ApiServiceUploadFile;

import java.io.File;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class MutiUploadFileClient {
    private static Retrofit getRetroClient() {
        // File.separator is "/" on Android and supplies the trailing slash Retrofit needs on a
        // base URL.
        return new Retrofit.Builder()
                .baseUrl("https://api.uploads.example" + File.separator)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }

    public static ApiServiceUploadFile getApiService(){
        return getRetroClient().create(ApiServiceUploadFile.class);
    }

}
