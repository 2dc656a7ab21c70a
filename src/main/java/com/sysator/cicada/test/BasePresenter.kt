/*
 * Keeps a nullable view, set between attachView and detachView, for subclasses to use.
 */
package com.sysator.cicada.test

abstract class BasePresenter<V> {

    protected var view: V? = null

    fun attachView(view:V){
        this.view = view
    }

    fun detachView(){
        view = null
    }

}
