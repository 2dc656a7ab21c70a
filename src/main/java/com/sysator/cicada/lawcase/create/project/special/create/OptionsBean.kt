package com.sysator.cicada.lawcase.create.project.special.create

/**
 * One choice of the upload options dialog.
 */
class OptionsBean(val optionId: Int, val label: String) {
    companion object {
        const val PHOTO = 1
        const val CAMERA = 2
        const val FILE_SYSTEM = 3
    }
}
