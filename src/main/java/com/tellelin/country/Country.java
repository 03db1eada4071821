/*
 * Maps the Parse class "Countries" and reads its countryCode string field.
 */
package com.tellelin.country;

import com.parse.ParseClassName;
import com.parse.ParseObject;

@SuppressWarnings("unused")
@ParseClassName("Countries")
public class Country extends ParseObject {
    public String getCountryCode() {
        return getString("countryCode");
    }
}
