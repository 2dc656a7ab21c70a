/*
 * Pairs one to-do item with its permissions keyed by string.
 */
package com.sysator.cicada.bean

import java.util.HashMap

class TodoAndPermission(val todoBean: TodoBean, val map: HashMap<String, TaskPermission>)
