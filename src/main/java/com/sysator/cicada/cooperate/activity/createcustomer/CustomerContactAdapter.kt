/*
 * Backs a list of editable contact rows, one per ContactsInfoBean in contactList, and opens with a
 * single blank row. The action icon on the first row appends a new blank contact, while the icon
 * on any other row deletes that row's contact. Name and phone edits are copied into the matching
 * bean as the user types, so contactList holds the form's current state. Callers mark a row as
 * invalid by setting errorIndex and hintName and then rebinding. That row's label is flagged only
 * while its chosen field is empty, and focusing the field clears the flag.
 */
package com.sysator.cicada.cooperate.activity.createcustomer

import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.sysator.cicada.R
import com.sysator.cicada.cooperate.activity.createfinance.addDisableEmojiFilter
import com.sysator.cicada.getKeyString
import com.sysator.cicada.singleClick
import com.sysator.cicada.tools.customer.ContactsInfoBean
import com.sysator.cicada.view.iconfont.IconFontTextView

class CustomerContactAdapter:RecyclerView.Adapter<CustomerContactHolder>(){
    /**
     * Starts with one blank contact so the form opens with a row; whichever row sits at position 0
     * gets the add icon instead of delete.
     */
    var contactList:ArrayList<ContactsInfoBean> = arrayListOf(ContactsInfoBean())

    /**
     * Position of the row whose field label should be flagged; -1 matches no position, so no label
     * is flagged.
     */
    var errorIndex:Int = -1
    /**
     * Chooses which field of the errorIndex row is flagged: true for the name, false for the
     * number.
     */
    var hintName = false


    override fun onBindViewHolder(holder: CustomerContactHolder, position: Int) {
        with(holder.itemView){
            // Titles are one-based, e.g. position 0 shows as contact 1.
            findViewById<TextView>(R.id.contactTitle).text = context.getString(R.string.customer_contacts_args, position+1)
            val iftAction = findViewById<IconFontTextView>(R.id.iftAction)
            if(holder.adapterPosition == 0){
                iftAction.replaceIcon(0, iftAction.context.getString(R.string.icon_add_contact))
                iftAction.setTextColor(ContextCompat.getColor(iftAction.context, R.color.cooperate_color_text_weak))
                iftAction.singleClick {
                    contactList.add(ContactsInfoBean())
                    // The new bean goes at the end, so its position is size-1 after the add, e.g.
                    // going from 1 to 2 contacts notifies position 1.
                    notifyItemInserted(contactList.size-1)
                }
            }else{
                iftAction.replaceIcon(0, iftAction.context.getString(R.string.icon_delete_contact))
                iftAction.setTextColor(ContextCompat.getColor(iftAction.context, R.color.cooperate_color_text_weak))
                iftAction.singleClick{
                    // Uses adapterPosition at click time rather than the bound position, so the
                    // removed contact is the one this row shows now, even after inserts or
                    // removals above it have shifted it.
                    contactList.removeAt(holder.adapterPosition)
                    notifyItemRemoved(holder.adapterPosition)
                }
            }
            // The flag argument is true only when this row is errorIndex, hintName selects the
            // name and the name box is empty. For example, errorIndex 2 with hintName true flags
            // row 2's name label and leaves every number label unflagged.
            findViewById<TextView>(R.id.tvContactNameKey).text = getKeyString(context.getString(R.string.contact_valid_flag), errorIndex == position && hintName && findViewById<EditText>(R.id.etContactName).text.isNullOrEmpty())
            findViewById<TextView>(R.id.tvContactNumberKey).text = getKeyString(context.getString(R.string.contact_number_valid_key), errorIndex == position && !hintName && findViewById<EditText>(R.id.etContactNumber).text.isNullOrEmpty())
            findViewById<EditText>(R.id.etContactName).setText(contactList[holder.adapterPosition].contactName)
            findViewById<EditText>(R.id.etContactNumber).setText(contactList[holder.adapterPosition].contactPhone)
            findViewById<EditText>(R.id.etContactName).addDisableEmojiFilter()
            findViewById<EditText>(R.id.etContactName).addTextChangedListener(object :TextWatcher{
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                }

                override fun afterTextChanged(s: Editable?) {
                    // Writes to the bean at the holder's current adapter position, so edits reach
                    // the right contact after rows shift; a null Editable is stored as an empty
                    // string.
                    contactList[holder.adapterPosition].contactName = s?.toString() ?:""
                }
            })
            findViewById<EditText>(R.id.etContactNumber).addTextChangedListener(object :TextWatcher{
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                }

                override fun afterTextChanged(s: Editable?) {
                    contactList[holder.adapterPosition].contactPhone = s?.toString() ?:""
                }
            })

            // Gaining focus redraws the label unflagged but leaves errorIndex and hintName as they
            // are, so a later rebind can flag it again.
            findViewById<EditText>(R.id.etContactName).setOnFocusChangeListener { _, hasFocus ->
                if(hasFocus){
                    findViewById<TextView>(R.id.tvContactNameKey).text = getKeyString(context.getString(R.string.contact_valid_flag), false)
                }
            }


            findViewById<EditText>(R.id.etContactNumber).setOnFocusChangeListener { _, hasFocus ->
                if(hasFocus){
                    findViewById<TextView>(R.id.tvContactNumberKey).text = getKeyString(context.getString(R.string.contact_number_valid_key), false)
                }
            }
        }

    }

    override fun getItemCount(): Int {
        return contactList.size

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CustomerContactHolder {
        return CustomerContactHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_cooperate_add_customer_contacts,parent,false)
        )
    }
}
