/*
 * Declares the schema of the weather cache file through SQLiteOpenHelper. SQLiteOpenHelper calls
 * onCreate once, when the file does not exist yet.
 */
package app.weather;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class WeatherDbHelper extends SQLiteOpenHelper
{

    WeatherDbHelper(Context context)
    {
        // Version 1 with the default cursor factory. Raising this number makes SQLiteOpenHelper
        // call onUpgrade for existing files instead of onCreate.
        super(context, "prisario_weather.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase database)
    {
        // Every data column is TEXT NOT NULL, so writers must supply a value for each. key_city is
        // also UNIQUE. The _id AUTOINCREMENT key is filled in by SQLite on insert.
        database.execSQL("CREATE TABLE IF NOT EXISTS city(_id INTEGER PRIMARY KEY AUTOINCREMENT,key_city TEXT UNIQUE NOT NULL,city_name TEXT NOT NULL,latitude TEXT NOT NULL,longitude TEXT NOT NULL)");
        database.execSQL("CREATE TABLE IF NOT EXISTS current_weather(_id INTEGER PRIMARY KEY AUTOINCREMENT,observation_time TEXT NOT NULL,temp_C TEXT NOT NULL,temp_F TEXT NOT NULL,weatherCode TEXT NOT NULL,windspeedMiles TEXT NOT NULL,windspeedKmph TEXT NOT NULL,winddirDegree TEXT NOT NULL,winddir16Point TEXT NOT NULL,precipMM TEXT NOT NULL,humidity TEXT NOT NULL,visibility TEXT NOT NULL,pressure TEXT NOT NULL,cloudcover TEXT NOT NULL,FeelsLikeC TEXT NOT NULL,FeelsLikeF TEXT NOT NULL)");
        // date is UNIQUE, so a single save cannot store two daily rows with the same date text.
        database.execSQL("CREATE TABLE IF NOT EXISTS weather(_id INTEGER PRIMARY KEY AUTOINCREMENT,date TEXT UNIQUE NOT NULL,sunrise TEXT NOT NULL,sunset TEXT NOT NULL,moonrise TEXT NOT NULL,moonset TEXT NOT NULL,maxtempC TEXT NOT NULL,mintempC TEXT NOT NULL,maxtempF TEXT NOT NULL,mintempF TEXT NOT NULL,tempC TEXT NOT NULL,tempF TEXT NOT NULL,weatherCode TEXT NOT NULL,windspeedMiles TEXT NOT NULL,windspeedKmph TEXT NOT NULL,winddirDegree TEXT NOT NULL,winddir16Point TEXT NOT NULL,precipMM TEXT NOT NULL,humidity TEXT NOT NULL,visibility TEXT NOT NULL,pressure TEXT NOT NULL,cloudcover TEXT NOT NULL,FeelsLikeC TEXT NOT NULL,FeelsLikeF TEXT NOT NULL,chanceofrain TEXT NOT NULL)");
    }

    /**
     * With version 1 no existing file is upgraded, so the tables keep whatever schema onCreate
     * built.
     */
    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion)
    {
    }
}
