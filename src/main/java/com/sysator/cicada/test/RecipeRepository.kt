/*
 * Recipe source where searches answer through a callback, while favourites are read and changed
 * directly.
 */
package com.sysator.cicada.test

interface RecipeRepository {

    fun getRecipes(query: String, callback: RepositoryCallback<in List<Recipe>>)

    fun getFavoriteRecipes(): MutableList<Recipe>?

    fun addFavorite(item: Recipe)

    fun removeFavorite(item: Recipe)
}
