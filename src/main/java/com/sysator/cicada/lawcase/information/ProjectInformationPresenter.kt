/*
 * Loads the case registration table for one project and reduces the reply to a yes/no for the
 * view. subscribe starts the request with the constructor's projectId. The module then delivers a
 * raw JSON body to a subscriber that reads its "information" field. An empty body, a parse error
 * or a request error each end in showInfo(false).
 */
package com.sysator.cicada.lawcase.information

import android.text.TextUtils
import com.sysator.cicada.base.mvp.BasePresenterImpl
import com.sysator.cicada.base.mvp.DisposableSubscriberAdapter
import com.sysator.cicada.http.NobodyConverterFactory
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class ProjectInformationPresenter(view: ProjectInformationContract.View, module: ProjectInformationContract.Module,
                                  private val projectId: String) : BasePresenterImpl<ProjectInformationContract.View, ProjectInformationContract.Module>(view, module), ProjectInformationContract.Presenter {

    override fun subscribe() {
        getCaseRegistrationTable(projectId)
    }

    override fun getCaseRegistrationTable(projectId: String) {
        val subscriber = object : DisposableSubscriberAdapter<NobodyConverterFactory.NoBodyEntity>(view) {
            override fun onNext(t: NobodyConverterFactory.NoBodyEntity?) {
                // The extra action is shown only when the view is a ProjectInformationFragment,
                // before the body is checked.
                if (view is ProjectInformationFragment) (view as ProjectInformationFragment).showAction()
                try {
                    if (null == t || TextUtils.isEmpty(t.json)) {
                        view.showInfo(false)
                        return
                    }
                    // JSONObject.get throws JSONException when the "information" key is absent, so
                    // the catch below turns a missing key into showInfo(false).
                    val jsonObject = JSONObject(t.json)
                    // "information" is either a list of entries or a plain flag
                    val information = jsonObject["information"]
                    // An array counts as present whatever its length; a value of any other type
                    // leaves the view unchanged.
                    if (information is JSONArray) view.showInfo(true)
                    else if (information is Boolean) view.showInfo(information)
                } catch (e: JSONException) {
                    e.printStackTrace(); view.showInfo(false)
                }
            }

            override fun onError(t: Throwable?) {
                super.onError(t); view.showInfo(false)
            }
        }
        // The subscriber is registered with the presenter before the module starts the request.
        addDisposable(subscriber)
        module.getCaseRegistrationTable(projectId, subscriber)
    }
}
