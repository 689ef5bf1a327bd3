/*
 * Holds the server's streaming and download settings and turns a media path into a time-limited
 * stream link. The JSON string goes to the ResultObject constructor, and the fields here are
 * filled only through the setters. getHttpLink reads httpStream, httpToken and type, so those
 * three must be set before it can return a link.
 */
package com.syvitro.playxone.object;

import com.syvitro.theme.utils.ApplicationUtils;
import com.syvitro.theme.utils.Base64;
import com.syvitro.theme.utils.DBLog;
import com.syvitro.theme.utils.StringUtils;

public class ServerSettingObject extends ResultObject {
    private final static String TAG = ServerSettingObject.class.getSimpleName();
    private String urlDownloadPoint;
    private String urlStreamEndpoint;
    private boolean allowFreeDownload;
    private boolean downloadServerReady;
    private String downloadMessage;
    private String urlImg;
    private int type;
    private String httpStream;
    private String httpToken;

    public ServerSettingObject(String json) {
        super(json);
    }
    public String getUrlDownloadPoint() {
        return urlDownloadPoint;
    }

    public void setUrlDownloadPoint(String urlDownloadPoint) {
        this.urlDownloadPoint = urlDownloadPoint;
    }

    public String getUrlStreamEndpoint() {
        return urlStreamEndpoint;
    }

    public void setUrlStreamEndpoint(String urlStreamEndpoint) {
        this.urlStreamEndpoint = urlStreamEndpoint;
    }

    public boolean isAllowFreeDownload() {
        return allowFreeDownload;
    }

    public void setAllowFreeDownload(boolean allowFreeDownload) {
        this.allowFreeDownload = allowFreeDownload;
    }

    public boolean isDownloadServerReady() {
        return downloadServerReady;
    }

    public void setDownloadServerReady(boolean downloadServerReady) {
        this.downloadServerReady = downloadServerReady;
    }

    public String getDownloadMessage() {
        return downloadMessage;
    }

    public String getUrlImg() {
        return urlImg;
    }

    public void setUrlImg(String urlImg) {
        this.urlImg = urlImg;
    }

    public void setDownloadMessage(String downloadMessage) {
        this.downloadMessage = downloadMessage;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getHttpStream() {
        return httpStream;
    }

    public void setHttpStream(String httpStream) {
        this.httpStream = httpStream;
    }

    public String getHttpToken() {
        return httpToken;
    }

    public void setHttpToken(String httpToken) {
        this.httpToken = httpToken;
    }

    /**
     * Returns null when uri is empty, when httpStream or httpToken is empty, when type is not 1,
     * or when hashing throws. Otherwise it returns httpStream/uri?s=<signature>&e=<expiry>.
     */
    public String getHttpLink(String uri) {
        DBLog.d(TAG,"==========>uri="+uri);
        try {
            if (!StringUtils.isEmptyString(uri)) {
                if (!StringUtils.isEmptyString(httpStream) && !StringUtils.isEmptyString(httpToken)&&type==1) {
                    // Expiry is in Unix seconds, two hours ahead: with now at 1,700,000,000 s, e =
                    // 1,700,000,000 + 2 × 3,600 = 1,700,007,200.
                    long e = System.currentTimeMillis() / 1000 + 60 * 60 * 2;
                    // The signed text is the token, a slash, the uri and then the expiry digits.
                    // For example, "tok", "a.mp4" and e=1700007200 give "tok/a.mp41700007200".
                    byte[] md5 = ApplicationUtils.getPHPMD5HashInByte(httpToken + "/" + uri + String.valueOf(e));
                    // Converts standard Base64 to the URL-safe form: padding is dropped, '+'
                    // becomes '-' and '/' becomes '_', so the signature needs no escaping in the
                    // query string.
                    String s = Base64.encode(md5).replace("=", "").replace("+", "-").replace("/", "_");
                    String link=httpStream + "/" + uri + "?s=" + s + "&e=" + String.valueOf(e);
                    DBLog.d(TAG,"=========>link="+link);
                    return link;
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
