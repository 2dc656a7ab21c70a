/*
 * Hosts the contacts RecyclerView and acts as the view for its presenter, which it builds with an
 * empty module. initView attaches a lazily created ContactsAdapter. The public methods replace the
 * whole list, replace or remove one row, or switch participation mode. The adapter reads the
 * participation flag when it creates rows and handles clicks.
 */
package com.sysator.cicada.tools.customer.contacts.fragment

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.sysator.cicada.R
import com.sysator.cicada.base.mvp.PresenterFragment
import com.sysator.cicada.tools.customer.ContactsInfoBean

class ContactsListFragment : PresenterFragment<ContactsListContract.Presenter>(), ContactsListContract.View {

    companion object {
        private const val KEY_IS_PARTICIPATION_TYPE = "is_participation"
        /**
         * Request code the adapter passes when it starts CreateOrEditContactsActivity.
         */
        const val REQUEST_EDIT = 0x502
        fun newInstance(isParticipation: Boolean): ContactsListFragment {
            val fragment = ContactsListFragment()
            val bundle = Bundle()
            bundle.putBoolean(KEY_IS_PARTICIPATION_TYPE, isParticipation)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Read by ContactsAdapter and assigned in updateIsParticipation.
     */
    internal var isParticipation: Boolean = false
    private val adapter: ContactsAdapter by lazy { ContactsAdapter(this) }

    override fun getLayoutId(): Int = R.layout.fragment_contacts_list

    /**
     * 拨打电话（跳转到拨号界面）
     *
     * @param phoneNum 电话号码
     */
    internal fun callPhone(phoneNum: String) {
        // ACTION_DIAL only opens the dialer with the number filled in, for example "tel:12345".
        // The user still places the call.
        val intent = Intent(Intent.ACTION_DIAL)
        val data = Uri.parse("tel:$phoneNum")
        intent.data = data
        startActivity(intent)
    }

    override fun createPresenter(): ContactsListContract.Presenter {
        return ContactsListPresenter(this, ContactsListModule())
    }

    override fun initView() {
        // view!! requires that the fragment's view already exists.
        val recyclerView = view!!.findViewById<RecyclerView>(R.id.recyclerView)
        val layoutManager = LinearLayoutManager(recyclerView.context)
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = adapter
    }

    fun refreshDatas(contactInfos: ArrayList<ContactsInfoBean>) {
        adapter.refresh(contactInfos, null)
    }

    fun changePositionData(contactInfo: ContactsInfoBean, position: Int) {
        // Replaces the item, then notifies just that index so only that row is rebound.
        adapter[position] = contactInfo
        adapter.notifyItemChanged(position)
    }

    fun removePositionData(position: Int) {
        adapter.removeAt(position)
    }

    fun updateIsParticipation(participation: Boolean) {
        isParticipation = participation
        // Rebinds every row so the name-label click check uses the new flag.
        adapter.notifyDataSetChanged()
    }

}
