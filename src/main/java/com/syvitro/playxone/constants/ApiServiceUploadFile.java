/*
 * Retrofit interface for one multipart POST to voice/upload that sends the device id as a query
 * parameter and a single file part, and parses the reply into UploadMultipartObject.
 */
package com.syvitro.playxone.constants;

import com.syvitro.playxone.object.UploadMultipartObject;

import okhttp3.MultipartBody;

import retrofit2.Call;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

public interface ApiServiceUploadFile {
    @POST("voice/upload")
    @Multipart
    Call<UploadMultipartObject> uploadImage(@Query("deviceId")String deviceId, @Part MultipartBody.Part mPart);
}
