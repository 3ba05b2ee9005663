/*
 * Pair of flags recording whether the user liked and favorited an article.
 */
package com.dralerex.app.model;

public class ArticleState {
    public boolean hasLike;
    public boolean hasFavorite;
}
