/*
 * Registers the Country and Genre subclasses with Parse ahead of initialize, then configures the
 * client with an app id, client key and a server from the parse.server system property or a fixed
 * default, and saves the current installation in the background.
 */
package com.tellelin.parse;

import android.app.Application;

import com.tellelin.country.Country;
import com.tellelin.genre.Genre;
import com.parse.Parse;
import com.parse.ParseInstallation;
import com.parse.ParseObject;

public class App  extends Application {


    @Override
    public void onCreate() {
        super.onCreate();

        ParseObject.registerSubclass(Country.class);
        ParseObject.registerSubclass(Genre.class);

        Parse.Configuration.Builder builder = new Parse.Configuration.Builder(this);

        builder.applicationId("YOUR_APPLICATION_ID");
        builder.clientKey("YOUR_CLIENT_KEY");
        builder.server(System.getProperty("parse.server", "https://parseapi.back4app.com/"));

        Parse.initialize(builder.build());
        ParseInstallation parseInstallation = ParseInstallation.getCurrentInstallation();

        parseInstallation.saveInBackground();
    }
}
