/*
 * Creates and versions a local SQLite store with two tables, Favourites and Recently, that have
 * identical channel columns. onCreate runs when the database does not exist yet. onUpgrade runs
 * when the constructor's version is higher than the stored one; it drops both tables and recreates
 * them, so their saved rows are lost.
 */
package com.tellelin.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ChannelDatabaseHelper extends SQLiteOpenHelper {

    String recentlySql = "CREATE TABLE Recently (name TEXT, city TEXT, countryCode TEXT, genre TEXT, urlimage TEXT)";
    String favouritesSql = "CREATE TABLE Favourites (name TEXT, city TEXT, countryCode TEXT, genre TEXT, urlimage TEXT)";

    public ChannelDatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(favouritesSql);
        db.execSQL(recentlySql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS Favourites");
        db.execSQL("DROP TABLE IF EXISTS Recently");
        db.execSQL(favouritesSql);
        db.execSQL(recentlySql);
    }
}
