package com.sysator.cicada.base.mvp;

/**
 * data source
 */
public interface BaseModule {
}
