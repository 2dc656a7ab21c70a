/*
 * Binds the String items of an AutoRefreshAdapter to single-choice rows whose inflated root is a
 * RadioButton. onCreateViewHolder gives each new row the window's default text color.
 * onBindViewHolder then sets text, color and checked state from the window's fields on every bind.
 */
package com.sysator.cicada.view.popupwindow

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.branezo.recyclerviewhelper.adapter.AutoRefreshAdapter
import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.sysator.cicada.R

@Suppress("JoinDeclarationAndAssignment")
internal class SingleChoiceAdapter(private val view: RecyclerView, private val window: BottomActionPopupWindow, private val inflater: LayoutInflater): AutoRefreshAdapter<CacheViewHolder, String>() {

    override fun onBindViewHolder(holder: CacheViewHolder, position: Int) {
        val radioButton: RadioButton

        radioButton = holder.itemView as RadioButton
        radioButton.text = this[position]

        // Text color order: firstItemColor for row 0, then a per-position entry in textColorsMap,
        // then colorStateList, then color.
        val pair = window.textColorsMap.firstOrNull {
            it.first == position
        }
        // Every branch sets a color because holders are recycled: a row once bound at position 0
        // would otherwise keep firstItemColor. With firstItemColor set and textColorsMap holding
        // (0, c), row 0 still gets firstItemColor. firstItemColor and color are resolved through
        // ContextCompat.getColor, while the map's second value is used as a color directly.
        if (position == 0 && window.firstItemColor != null) {
            radioButton.setTextColor(ContextCompat.getColor(radioButton.context, window.firstItemColor!!))
        } else if (pair != null) {
            radioButton.setTextColor(pair.second)
        } else if (window.colorStateList > 0) {
            radioButton.setTextColor(ContextCompat.getColorStateList(radioButton.context, window.colorStateList))
        } else {
            radioButton.setTextColor(ContextCompat.getColor(radioButton.context, window.color))
        }

        // Set on every bind so a recycled row does not keep an old checked state.
        radioButton.isChecked = window.checkedPosition == position
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CacheViewHolder {
        val holder: CacheViewHolder
        val view: View
        val radioButton: RadioButton

        view = inflater.inflate(R.layout.popup_list_item_single_choice, parent, false)
        holder = CacheViewHolder(view)

        radioButton = holder.itemView as RadioButton
        if (window.colorStateList > 0) {
            radioButton.setTextColor(ContextCompat.getColorStateList(radioButton.context, window.colorStateList))
        } else {
            radioButton.setTextColor(ContextCompat.getColor(radioButton.context, window.color))
        }

        return holder
    }
}
