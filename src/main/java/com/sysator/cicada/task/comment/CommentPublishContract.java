/*
 * Groups the MVP roles for publishing a comment with attachments. The View reports upload failures
 * and publish results, and the Presenter takes the chosen file URLs and the publish request. The
 * Module performs the per-file upload step and the publish call, reporting back through
 * DisposableSubscriber callbacks.
 */
package com.sysator.cicada.task.comment;

import com.sysator.cicada.base.mvp.BaseModule;
import com.sysator.cicada.base.mvp.BasePresenter;
import com.sysator.cicada.base.mvp.BaseView;
import com.sysator.cicada.bean.FileBean;
import com.sysator.cicada.bean.UploadCallbackBean;

import io.reactivex.subscribers.DisposableSubscriber;

import java.util.ArrayList;

public interface CommentPublishContract {
    interface View extends BaseView {


        void showPublishComplete(boolean success);

        void showUploadFailed(FileBean fileBean);

        void handleUploadFile(FileBean fileBean);

    }


    interface Presenter extends BasePresenter {
        void onUploadOptions(ArrayList<String> urls);

        /**
         * Successful and failed uploads arrive in separate lists, mirrored by the Module's
         * publishComment.
         */
        void onPublishComment(CharSequence todoId, ArrayList<String> successFiles, ArrayList<String> failFiles);

    }

    interface Module extends BaseModule {
        /**
         * 发布评论
         */
        void publishComment(String todoId, CharSequence content, ArrayList<String> successFile, ArrayList<String> failFile, DisposableSubscriber<Boolean> disposableSubscriber);



        /**
         * 上传步骤
         */
        void getCallback(String taskId, String filePath, String type, boolean isImage, DisposableSubscriber<UploadCallbackBean> callback);

    }

}
