/*
 * Loads the user's profile and uploads a profile or card avatar. An upload first asks the module
 * for an upload token. The file then goes to the object store, and only a successful upload runs
 * that path's follow-up. Each subscriber is registered with addDisposable, and showLoading is
 * passed to every one of them.
 */
package com.sysator.cicada.personal.mine

import android.util.Base64
import com.sysator.cicada.base.mvp.BasePresenterImpl
import com.sysator.cicada.base.mvp.DisposableSubscriberAdapter
import com.sysator.cicada.base.provider.SessionProvider
import com.sysator.cicada.bean.FileBean
import com.sysator.cicada.bean.NetResBean
import com.sysator.cicada.bean.UploadCallbackBean
import com.sysator.cicada.bean.UserBean
import com.sysator.cicada.http.ApiResponse
import com.sysator.cicada.task.OptionsUploadManager
import com.sysator.cicada.task.upload.OptionsUploadService
import org.json.JSONException
import org.json.JSONObject
import java.io.File

/**
 * showLoading false keeps the requests from showing the view's loading dialog.
 */
class PersonalCenterPresenter(
        view: PersonalCenterContract.View,
        module: PersonalCenterContract.Module,
        private val showLoading: Boolean = true
) : BasePresenterImpl<PersonalCenterContract.View, PersonalCenterContract.Module>(view, module),
        PersonalCenterContract.Presenter {

    /**
     * Subscribing loads the user info once.
     */
    override fun subscribe() {
        onGetUserInfo()
    }

    /**
     * A plain reload does not report an avatar change.
     */
    override fun onGetUserInfo() = loadUserInfo(false)

    /**
     * The session keeps the name and avatar that the header reads; avatarChanged then tells the
     * other screens to reload it.
     */
    private fun loadUserInfo(avatarChanged: Boolean) {
        val subscriber = object : DisposableSubscriberAdapter<NetResBean<UserBean>>(view, showLoading) {
            override fun onNext(t: NetResBean<UserBean>) {
                // A null name or avatar is stored as an empty string.
                SessionProvider.get().update("name", t.data.name ?: "")
                SessionProvider.get().update("avatar", t.data.avatar ?: "")
                view.showUserInfo(t.data)
                // Only the reload after an avatar upload tells the view that the avatar changed.
                if (avatarChanged) view.onAvatarChanged()
            }
        }
        // The subscriber is registered for disposal before the request starts.
        addDisposable(subscriber)
        module.getUserInfo(subscriber)
    }

    override fun onHiddenChanged(hidden: Boolean) {
        // The info is reloaded each time the screen is shown again; hiding it does nothing.
        if (!hidden) onGetUserInfo()
    }

    override fun onUpdateUserName(newName: String) {
        module.updateUserName(newName, object : DisposableSubscriberAdapter<Boolean>(view, showLoading) {
            override fun onNext(t: Boolean) {
                // A false result leaves the shown info as it is.
                if (t) onGetUserInfo()
            }
        }.also { addDisposable(it) })
    }

    override fun updateUpdateHeader(imagePath: String) {
        val file = File(imagePath)
        // The module gets the file name and its extension with a dot. For example, /a/photo.jpg
        // gives "photo.jpg" and ".jpg"; a file without an extension gives ".".
        module.updateUpdateHeader(file.name, ".${file.extension}",
                object : DisposableSubscriberAdapter<ApiResponse<UploadCallbackBean>>(view, showLoading) {
                    override fun onNext(t: ApiResponse<UploadCallbackBean>) {
                        // Once the file is uploaded, the info is reloaded with avatarChanged set
                        // to true.
                        upload(file, t.data) { loadUserInfo(true) }
                    }
                }.also { addDisposable(it) })
    }

    override fun uploadCardAvatar(imagePath: String) {
        val file = File(imagePath)
        module.uploadCardAvatar(file.name, ".${file.extension}",
                object : DisposableSubscriberAdapter<UploadCallbackBean>(view, showLoading) {
                    override fun onNext(t: UploadCallbackBean) {
                        // For the card avatar, the view gets the token's fileUrl directly, with no
                        // reload.
                        upload(file, t) { view.showCardAvatar(t.fileUrl) }
                    }
                }.also { addDisposable(it) })
    }

    /**
     * Sends the file to the object store with the token's key and callback (Base64 JSON), and runs
     * onSuccess once the upload has finished.
     */
    private fun upload(file: File, token: UploadCallbackBean, onSuccess: () -> Unit) {
        // The file is identified by the token's uniqueId, which also becomes the object key.
        val fileBean = FileBean(id = token.uniqueId, name = file.name, path = file.absolutePath, fileId = token.fileId)
        fileBean.uploadInfo.objectKey = token.uniqueId
        fileBean.uploadInfo.host = token.host
        try {
            // The callback is Base64 text holding JSON; callbackUrl and callbackBody are read from
            // it.
            val json = JSONObject(String(Base64.decode(token.callback, Base64.DEFAULT)))
            fileBean.uploadInfo.callbackUrl = json.getString("callbackUrl")
            fileBean.uploadInfo.callbackBody = json.getString("callbackBody")
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        // Each upload creates its own OptionsUploadManager with its own callback.
        OptionsUploadManager().apply {
            setCallback(object : OptionsUploadManager.FinishCallback {
                override fun onStatusChanged(status: Int, fileBean: FileBean) {
                    // Only STATUS_SUCCESS runs onSuccess; any other status is ignored here.
                    if (status == OptionsUploadService.STATUS_SUCCESS) onSuccess()
                }
            })
        }.start(fileBean)
    }
}
