/*
 * Singleton holding a moveFile function that takes no arguments.
 */
package com.sysator.cicada.cooperate.activity.projectdetail.file

object SingleFileOperateUtils {

    fun moveFile() {

    }
}
