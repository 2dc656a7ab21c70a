/*
 * Settings for one resumable multipart upload to OSS. The bucket, object key, local file path and
 * part size are fixed at construction. The server callback parameters and a progress callback can
 * be set later. PauseableUploadTask reads all of these while it uploads.
 */
package com.sysator.cicada.lawcase.file.upload.task;

import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.model.OSSRequest;

import java.util.Map;

public class PauseableUploadRequest extends OSSRequest {
    private final String bucketName;
    private final String objectKey;
    private final String uploadFilePath;
    private final long partSize;
    private Map<String, String> callbackParam;
    private OSSProgressCallback<PauseableUploadRequest> progressCallback;

    public PauseableUploadRequest(String bucketName, String objectKey, String uploadFilePath, int partSize) {
        this.bucketName = bucketName;
        this.objectKey = objectKey;
        this.uploadFilePath = uploadFilePath;
        // The int part size is widened to long, so the task's part offsets are computed in long
        // arithmetic. It must be positive, since the task divides by it to count parts.
        this.partSize = partSize;
    }

    public String getBucketName() { return bucketName; }

    public String getObjectKey() { return objectKey; }

    public String getUploadFilePath() { return uploadFilePath; }

    public long getPartSize() { return partSize; }

    public Map<String, String> getCallbackParam() { return callbackParam; }

    public void setCallbackParam(Map<String, String> callbackParam) { this.callbackParam = callbackParam; }

    public OSSProgressCallback<PauseableUploadRequest> getProgressCallback() { return progressCallback; }

    public void setProgressCallback(OSSProgressCallback<PauseableUploadRequest> progressCallback) {
        this.progressCallback = progressCallback;
    }
}
