package com.syvitro.playxone.object;

/**
 * Answer type of the voice upload. The caller only logs the HTTP response, so no field is read.
 */
public class UploadMultipartObject {
}
