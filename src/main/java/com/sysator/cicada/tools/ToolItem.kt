/*
 * Immutable display model for one tool entry, holding label, icon resource, new-badge flag and
 * colour resource.
 */
package com.sysator.cicada.tools

class ToolItem(val name: String, val imageRes: Int, val isNew: Boolean, val colorRes: Int)
