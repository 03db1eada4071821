/*
 * Pairs a genre with an int row-type tag.
 */
package com.tellelin.model;

import com.tellelin.genre.Genre;

public class GenreItem {

    public Genre genre;
    public int type;
}
