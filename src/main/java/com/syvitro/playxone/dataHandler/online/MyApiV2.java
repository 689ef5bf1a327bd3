/*
 * Declares the Retrofit endpoints of a second service. The GET calls pass values such as ts, token
 * and serial as query parameters, and the form-encoded POST calls send deviceId as a form field,
 * most of them with an Authorization header. Every path starts with a slash, so Retrofit resolves
 * it against the host of the base URL and drops any path the base URL carries. All POST results
 * arrive wrapped in BaseResponse, and findSong is the one call that returns a Call instead of an
 * Observable.
 */
package com.syvitro.playxone.dataHandler.online;

import com.syvitro.playxone.object.AuthorizationObject;
import com.syvitro.playxone.object.DropboxCDN;
import com.syvitro.playxone.object.PreLink;
import com.syvitro.playxone.object.SearchSongOnline;
import com.syvitro.playxone.object.SettingObjectV2;
import com.syvitro.playxone.object.SongDownload;
import com.syvitro.playxone.object.YouTubeObject;
import com.syvitro.playxone.object.base.BaseResponse;

import io.reactivex.Observable;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface MyApiV2 {

    @GET("/getprelink")
    Observable<PreLink> getPreLink(@Query("ts") String key,
                                   @Query("token") String token,
                                   @Query("serial") String serial,
                                   @Query("ktv") String ktv);


    /**
     * As a Call, the result is run with execute or enqueue and can be run only once; clone it to
     * repeat the request.
     */
    @GET("/findsong")
    Call<SearchSongOnline> findSong(@Query("ts") String key, @Query("token") String token, @Query("serial") String serial, @Query("query") String query);

    /**
     * Retrofit matches arguments by annotation name, so the ts and token order differing from
     * getPreLink only matters to callers.
     */
    @GET("/getsongdown")
    Observable<SongDownload> getSongDownload(@Query("songname") String songname, @Query("serial") String serial, @Query("ktv") String ktv, @Query("model") String model, @Query("token") String token, @Query("ts") String ts);

    /**
     * FormUrlEncoded is required for the Field parameters; Retrofit rejects Field without it.
     */
    @FormUrlEncoded
    @POST("/karaoke/device/pxo-setting2")
    Observable<BaseResponse<SettingObjectV2>> getSettings(@Header("Authorization") final String header, @Field("deviceId") String deviceId);

    /**
     * The only POST here with no Authorization header; it sends just the device id.
     */
    @FormUrlEncoded
    @POST("/token")
    Observable<BaseResponse<AuthorizationObject>> getTokenSyrevio(@Field("deviceId") String deviceId);

    @FormUrlEncoded
    @POST("/media/song/get-stream-url")
    Observable<BaseResponse<YouTubeObject.Data>> getLinkStream(@Header("Authorization") final String header,
                                                               @Field("deviceId") String deviceId,
                                                               @Field("path") String path);

    @FormUrlEncoded
    @POST("/media/song/get-song-dropbox")
    Observable<BaseResponse<DropboxCDN>> getDropboxLink(@Header("Authorization") final String header,
                                                        @Field("deviceId") String deviceId,
                                                        @Field("path") String path,
                                                        @Field("type") String type);

    @FormUrlEncoded
    @POST("/media/song/get-song-image-dropbox")
    Observable<BaseResponse<DropboxCDN>> getImageFromDropbox(@Header("Authorization") final String header,
                                                        @Field("deviceId") String deviceId,
                                                        @Field("path") String path,
                                                        @Field("type") String type);
}
