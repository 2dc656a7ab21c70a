/*
 * Repackages a finished multipart upload result as the task's own result type by copying the
 * response data from the given result.
 */
package com.sysator.cicada.lawcase.file.upload.task;

import com.alibaba.sdk.android.oss.model.CompleteMultipartUploadResult;

public class PauseableUploadResult extends CompleteMultipartUploadResult {
    public PauseableUploadResult(CompleteMultipartUploadResult r) {
        setBucketName(r.getBucketName());
        setObjectKey(r.getObjectKey());
        setETag(r.getETag());
        setLocation(r.getLocation());
        setServerCallbackReturnBody(r.getServerCallbackReturnBody());
        setStatusCode(r.getStatusCode());
        setRequestId(r.getRequestId());
        setResponseHeader(r.getResponseHeader());
    }
}
