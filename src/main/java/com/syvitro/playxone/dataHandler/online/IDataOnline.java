/*
 * Declares three Retrofit GET calls, each sending its arguments as URL query parameters and
 * returning an RxJava Observable of the parsed body. The paths have no leading slash, so Retrofit
 * resolves them relative to the base URL's path.
 */
package com.syvitro.playxone.dataHandler.online;

import com.syvitro.playxone.object.ResultKeySoundCloud;
import com.syvitro.playxone.object.YouTubeApiObject;
import com.syvitro.playxone.object.YouTubeObject;

import io.reactivex.Observable;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface IDataOnline {
    //get api key YouTube
    @GET("pxo/KTV/smartlist/getYoutubeApiKey?")
    Observable<YouTubeApiObject> getApiKeyTouTube(@Query("KTVId") String id, @Query("smartListId") String smartListId, @Query("boxId") String boxId, @Query("apiKey") String apiKey, @Query("quota") int quota, @Query("sign") String signString);

    //get link stream YT
    @GET("karaoke/song/getLinkFromYoutube")
    Observable<YouTubeObject> getLinkStreamYouTube(@Query("deviceId") String deviceID, @Query("sign") String hashKey, @Query("youtube_link") String linkYouTube);

    /**
     * The clientId argument is sent under the KTVId query name.
     */
    @GET("pxo/KTV/getSoundcloudKey?")
    Observable<ResultKeySoundCloud> getListSongOfSoundCloud(@Query("boxId") String boxID, @Query("KTVId") String clientId);


}
