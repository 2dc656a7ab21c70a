/*
 * Singleton function object that builds a new CommentHelper each time it is invoked, so no
 * instance is shared between callers.
 */
package com.sysator.cicada.task

internal object CommentHelperProvider : () -> CommentHelper{
    override fun invoke(): CommentHelper = CommentHelper()
}
