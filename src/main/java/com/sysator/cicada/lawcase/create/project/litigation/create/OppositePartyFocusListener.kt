/*
 * Saves a trimmed opposite-party name into the adapter's oppositePartys at index when its field
 * loses focus.
 */
package com.sysator.cicada.lawcase.create.project.litigation.create

import android.view.View
import android.widget.EditText

import com.branezo.recyclerviewhelper.adapter.CacheViewHolder

class OppositePartyFocusListener(val itSChild: String, val index: Int, val holder: CacheViewHolder, val adapter: CreateLitigationAdapter) : View.OnFocusChangeListener {
    override fun onFocusChange(view: View?, hasFocus: Boolean) {
        if (!hasFocus) {
            // The view must be an EditText, and index must lie within oppositePartys.
            adapter.oppositePartys[index] = ((view as EditText).editableText.toString().trim())
        }
    }

}
