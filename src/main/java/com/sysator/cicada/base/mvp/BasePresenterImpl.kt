package com.sysator.cicada.base.mvp

import android.util.SparseArray
import com.sysator.cicada.utils.LogUtils
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.internal.functions.ObjectHelper

abstract class BasePresenterImpl<V : BaseView, M : BaseModule> : BasePresenter {

    constructor(view: V, module: M) {
        this.view = ObjectHelper.requireNonNull(view, "view is null")
        this.module = ObjectHelper.requireNonNull(module, "module is null")
    }

    private val resources = CompositeDisposable()
    @get:JvmName("view")
    var view : V
        protected set // the getter is public

    @get:JvmName("module")
    var module : M
        protected set // the getter is public

    fun getView(): V = view

    fun getModule(): M = module

    private val cache = SparseArray<Disposable>()

    /**
     * Keyed by hashCode. For a DisposableSubscriberAdapter that is its creating Presenter stack
     * frame, so a new request from the same call site disposes the earlier one. The log fires on
     * every first use of a key.
     */
    fun <D : Disposable> addDisposable(disposable: D): D {
        val result = cache.get(disposable.hashCode())
        if (result != null) {
            result.dispose()
        }else {
            LogUtils.e(this::class.java.simpleName, "${disposable.hashCode()} not found")
        }
        cache.put(disposable.hashCode(), disposable)
        resources.delete(disposable)
        resources.add(disposable)
        return disposable
    }

    /** Subscribers made at one call site that must all run, such as one per uploaded file. */
    private val each = ArrayList<Disposable>()

    /** Unlike addDisposable, cancels no earlier subscriber from the same call site; unSubscribe disposes it. */
    fun <D : Disposable> addEachDisposable(disposable: D): D {
        each.add(disposable)
        return disposable
    }

    /**
     * clear() disposes the tracked work but leaves the composite usable. unSubscribe's dispose()
     * makes later adds get disposed at once.
     */
    fun unSubscribePrevious() {
        cache.clear()
        resources.clear()
    }

    override fun unSubscribe() {
        cache.clear()
        each.forEach { it.dispose() }
        each.clear()
        resources.dispose()
    }
}
