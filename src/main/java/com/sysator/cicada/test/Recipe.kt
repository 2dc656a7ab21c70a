/*
 * Mutable recipe model in which every field has a default, so it can be built without arguments.
 */
package com.sysator.cicada.test

class Recipe(
        var id: String = "",
        var title: String = "",
        var imageUrl: String = "",
        var sourceUrl: String = "",
        var isFavorited: Boolean = false
)
