/*
 * Wraps a list of ChildCondition nodes read under the key child.
 */
package com.sysator.cicada.tools.bigdata

class ChildCondList(val child: ArrayList<ChildCondition>)
