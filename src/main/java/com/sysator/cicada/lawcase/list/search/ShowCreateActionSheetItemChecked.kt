package com.sysator.cicada.lawcase.list.search

/** The create sheet of the search list captures nothing, so a choice there starts nothing. */
object ShowCreateActionSheetItemChecked : (Int) -> Unit {
    override fun invoke(position: Int) {
    }
}
