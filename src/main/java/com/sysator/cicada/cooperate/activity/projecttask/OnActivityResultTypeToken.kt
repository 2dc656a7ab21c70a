/*
 * Gson type token that keeps the generic type ArrayList<Pair<String, Any>> at runtime.
 */
package com.sysator.cicada.cooperate.activity.projecttask

import com.google.gson.reflect.TypeToken

private class OnActivityResultTypeToken : TypeToken<ArrayList<Pair<String, Any>>>()
