/*
 * Runs one OSS multipart upload from a local file so it can stop between parts. initUpload gets an
 * upload id, and upload then lists the parts already stored under that id. It walks the file in
 * fixed-size parts, sends only the missing ones, completes the upload and reports to the completed
 * callback. pause and cancel only set volatile flags that upload checks before each part, so
 * another thread can stop it between parts.
 */
package com.sysator.cicada.lawcase.file.upload.task;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.AbortMultipartUploadRequest;
import com.alibaba.sdk.android.oss.model.CompleteMultipartUploadRequest;
import com.alibaba.sdk.android.oss.model.InitiateMultipartUploadRequest;
import com.alibaba.sdk.android.oss.model.ListPartsRequest;
import com.alibaba.sdk.android.oss.model.ListPartsResult;
import com.alibaba.sdk.android.oss.model.PartETag;
import com.alibaba.sdk.android.oss.model.PartSummary;
import com.alibaba.sdk.android.oss.model.UploadPartRequest;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Resumable multipart upload: skips parts already on the server, stops between parts on pause/cancel. */
public class PauseableUploadTask {
    public interface OnPauseListener {
        void onPause();

        void onCancel();
    }

    private final OSS oss;
    private final PauseableUploadRequest request;
    private final OSSCompletedCallback<PauseableUploadRequest, PauseableUploadResult> completedCallback;
    private final OnPauseListener onPauseListener;
    /**
     * Written by pause, cancel and a successful upload, and read across threads; volatile makes
     * each write visible to the other thread.
     */
    private volatile boolean complete, pause, cancel;

    public PauseableUploadTask(OSS oss, PauseableUploadRequest request,
                               OSSCompletedCallback<PauseableUploadRequest, PauseableUploadResult> completedCallback,
                               OnPauseListener onPauseListener) {
        this.oss = oss;
        this.request = request;
        this.completedCallback = completedCallback;
        this.onPauseListener = onPauseListener;
    }

    public boolean isComplete() { return complete; }

    public boolean isPause() { return pause; }

    public boolean isCancel() { return cancel; }

    public void pause() { pause = true; }

    public void cancel() { cancel = true; }

    /**
     * A blocking network call; the returned id must be passed to upload.
     */
    public String initUpload() throws ClientException, ServiceException {
        return oss.initMultipartUpload(new InitiateMultipartUploadRequest(request.getBucketName(), request.getObjectKey())).getUploadId();
    }

    public void upload(String uploadId) {
        String bucket = request.getBucketName(), key = request.getObjectKey();
        try {
            Map<Integer, PartETag> done = new HashMap<>();
            ListPartsResult listed = oss.listParts(new ListPartsRequest(bucket, key, uploadId));
            // Maps each part number to the ETag the server already holds, so those parts are
            // reused below instead of being read and sent again.
            for (PartSummary p : listed.getParts()) done.put(p.getPartNumber(), new PartETag(p.getPartNumber(), p.getETag()));
            File file = new File(request.getUploadFilePath());
            long total = file.length(), partSize = request.getPartSize();
            // Ceiling division: a 10 MB file with 4 MB parts gives (10+4-1)/4 = 3 parts, the last
            // holding 2 MB. An empty file still counts as one zero-length part.
            int count = (int) Math.max(1, (total + partSize - 1) / partSize);
            List<PartETag> tags = new ArrayList<>();
            try (RandomAccessFile raf = new RandomAccessFile(file, "r")) {
                for (int i = 1; i <= count; i++) {
                    // Cancel is checked before pause. When both are set, the upload is aborted on
                    // the server and only onCancel fires.
                    if (cancel) {
                        oss.abortMultipartUpload(new AbortMultipartUploadRequest(bucket, key, uploadId));
                        onPauseListener.onCancel();
                        // Neither stop path calls completedCallback; only the pause listener is
                        // told.
                        return;
                    }
                    // Returns without aborting, so the parts already sent stay on the server under
                    // the upload id.
                    if (pause) {
                        onPauseListener.onPause();
                        return;
                    }
                    // Part numbers start at 1, so part i starts at (i-1)*partSize. With 4 MB
                    // parts, part 3 starts at 8 MB and is 2 MB long in a 10 MB file.
                    long offset = (i - 1) * partSize;
                    int len = (int) Math.min(partSize, total - offset);
                    PartETag tag = done.get(i);
                    if (tag == null) {
                        byte[] bytes = new byte[len];
                        raf.seek(offset);
                        raf.readFully(bytes);
                        UploadPartRequest part = new UploadPartRequest(bucket, key, uploadId, i);
                        part.setPartContent(bytes);
                        tag = new PartETag(i, oss.uploadPart(part).getETag());
                    }
                    // Reused and new tags are both added in part-number order, because completing
                    // the upload lists every part.
                    tags.add(tag);
                    // Progress counts bytes through the end of this part, including reused parts.
                    if (request.getProgressCallback() != null)
                        request.getProgressCallback().onProgress(request, offset + len, total);
                }
            }
            CompleteMultipartUploadRequest completeRequest = new CompleteMultipartUploadRequest(bucket, key, uploadId, tags);
            // Callback parameters are attached only when present and non-empty.
            if (request.getCallbackParam() != null && !request.getCallbackParam().isEmpty())
                completeRequest.setCallbackParam(request.getCallbackParam());
            PauseableUploadResult result = new PauseableUploadResult(oss.completeMultipartUpload(completeRequest));
            // Set before onSuccess, so the callback already sees isComplete() as true.
            complete = true;
            completedCallback.onSuccess(request, result);
        } catch (ClientException e) {
            // Client and service errors each go in their own onFailure slot, with null in the
            // other.
            completedCallback.onFailure(request, e, null);
        } catch (ServiceException e) {
            completedCallback.onFailure(request, null, e);
        } catch (IOException e) {
            // Errors reading the local file are reported as client-side failures.
            completedCallback.onFailure(request, new ClientException(e), null);
        }
    }
}
