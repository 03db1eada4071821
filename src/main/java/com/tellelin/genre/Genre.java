/*
 * Parse object mapped to the "Genres" class, exposing its name column.
 */
package com.tellelin.genre;

import com.parse.ParseClassName;
import com.parse.ParseObject;

@ParseClassName("Genres")
public class Genre extends ParseObject {

    public String getName(){
        return getString("name");
    }
}
