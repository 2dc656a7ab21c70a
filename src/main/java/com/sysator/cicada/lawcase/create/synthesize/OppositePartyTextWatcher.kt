/*
 * A text watcher that copies the trimmed text of one opposite-party field into the adapter's
 * oppositePartys at the index fixed at construction. A null Editable is stored as the text "null".
 */
package com.sysator.cicada.lawcase.create.synthesize

import android.text.Editable
import android.text.TextWatcher

import com.branezo.recyclerviewhelper.adapter.CacheViewHolder

class OppositePartyTextWatcher(private val itSChild: String, private val index: Int, private val holder: CacheViewHolder, private val adapter: CreateSynthesizeAdapter) : TextWatcher {

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

    override fun afterTextChanged(s: Editable?) {
        adapter.oppositePartys[index] = s.toString().trim()
    }
}
