/*
 * Keeps favourite airports in one SQLite table of ten TEXT columns that mirror AirportDetails;
 * rows are read back as a list, added one at a time and deleted by IATA code, and the COLUMNS
 * order ties the schema to both conversions.
 */
package com.torrilia.flightboard.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.torrilia.flightboard.model.AirportDetails;

import java.util.ArrayList;
import java.util.List;

public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String TABLE_FAVORITES = "favorites";
    /**
     * Index i here is cursor index i in getFavoritesList and values[i] in insertFavoriteInTable,
     * so a column added anywhere but the end shifts both.
     */
    private static final String[] COLUMNS = {"name", "cou", "iata", "icao", "lat", "lng", "alt", "web", "wik", "vip"};

    public DatabaseHelper(Context context) {
        super(context, "flightboard.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Builds "CREATE TABLE favorites (name TEXT, cou TEXT, … vip TEXT)": the join puts " TEXT,
        // " between the names and the last one gets " TEXT".
        db.execSQL("CREATE TABLE " + TABLE_FAVORITES + " (" + String.join(" TEXT, ", COLUMNS) + " TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public List<AirportDetails> getFavoritesList() {
        List<AirportDetails> favorites = new ArrayList<>();
        try (Cursor c = getReadableDatabase().query(TABLE_FAVORITES, COLUMNS, null, null, null, null, null)) {
            while (c.moveToNext()) {
                favorites.add(new AirportDetails(c.getString(0), c.getString(1), c.getString(2), c.getString(3),
                        c.getString(4), c.getString(5), c.getString(6), c.getString(7), c.getString(8), c.getString(9)));
            }
        }
        return favorites;
    }

    public void insertFavoriteInTable(AirportDetails airport) {
        String[] values = {airport.getName(), airport.getCou(), airport.getIATA(), airport.getICAO(), airport.getLat(),
                airport.getLng(), airport.getAlt(), airport.getWeb(), airport.getWik(), airport.getVip()};
        ContentValues row = new ContentValues();
        for (int i = 0; i < COLUMNS.length; i++) {
            row.put(COLUMNS[i], values[i]);
        }
        // The table has no key, so inserting the same airport twice stores two rows, and
        // removeFromFavorite then deletes both.
        getWritableDatabase().insert(TABLE_FAVORITES, null, row);
    }

    // Favourites are matched by IATA code alone.
    public void removeFromFavorite(AirportDetails airport) {
        getWritableDatabase().delete(TABLE_FAVORITES, "iata = ?", new String[]{airport.getIATA()});
    }
}
