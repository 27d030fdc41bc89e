/*
 * Keeps one city, the current conditions and the daily forecast in a local SQLite database, and
 * maps them back to CityRecord and WeatherInfo objects. A lazily created singleton shares a single
 * SQLiteDatabase handle. Each public method calls openDatabase first and releaseDatabase in a
 * finally block. A counter makes only the first opener fetch the handle and only the last releaser
 * pass it to CursorUtils.close. The three readers return null instead of throwing when their table
 * is empty or any exception occurs. saveWeather writes all three tables in one transaction, using
 * column lists that match the keys the readers put into WeatherInfo.
 */
package app.weather;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import model.CityRecord;
import app.weather.model.WeatherInfo;
import util.AppContextHolder;
import util.CursorUtils;

public class WeatherDatabase
{
    private static WeatherDatabase instance;

    private final WeatherDbHelper helper;
    /**
     * Counts callers between openDatabase and releaseDatabase. Every open must be paired with
     * exactly one release; otherwise the count never returns to zero, or reaches zero while
     * another caller is still reading.
     */
    private AtomicInteger openCount = new AtomicInteger();
    /**
     * This is the shared handle. It is assigned only when the count moves from 0 to 1, and later
     * overlapping callers reuse it.
     */
    private SQLiteDatabase database;

    private WeatherDatabase()
    {
        this.helper = new WeatherDbHelper(AppContextHolder.getInstance().getContext());
    }

    /**
     * This method and openDatabase are both synchronized on this instance. That keeps a release
     * that drops the count to zero from interleaving with an open that raises it to one. For
     * example, a count going from 1 to 0 hands the database off, and a new open going from 0 to 1
     * then fetches it again.
     */
    private synchronized void releaseDatabase(Cursor close)
    {
        if (openCount.decrementAndGet() == 0)
        {
            CursorUtils.close(close, database);
        } else
        {
            CursorUtils.close(close, null);
        }
    }


    /**
     * Double-checked creation: the outer check skips locking once the instance exists. The inner
     * check stops two threads that both saw null from each building an instance.
     */
    public static WeatherDatabase getInstance()
    {
        if (instance == null)
        {
            synchronized (WeatherDatabase.class)
            {
                if (instance == null)
                {
                    instance = new WeatherDatabase();
                }
            }
        }
        return instance;
    }

    private synchronized SQLiteDatabase openDatabase()
    {
        // Two overlapping calls raise the count to 1, then to 2. Only the first calls
        // getWritableDatabase; the second reuses the field.
        if (openCount.incrementAndGet() == 1)
        {
            database = helper.getWritableDatabase();
        }
        return database;
    }

    /**
     * Reads only the first row. saveWeather clears the table before inserting, so after a save it
     * holds one city.
     */
    public CityRecord getCities()
    {
        SQLiteDatabase database = openDatabase();
        Cursor cursor = null;
        try
        {
            cursor = database.rawQuery("select [key_city], [city_name], [latitude], [longitude] from city", null);
            // An empty table or a null cursor gives null, which callers must treat as no stored
            // city.
            if (cursor == null || !cursor.moveToFirst())
            {
                return null;
            }
            CityRecord cityBean = new CityRecord();
            cityBean.setKey(cursor.getString(cursor.getColumnIndex("key_city")));
            cityBean.setName(cursor.getString(cursor.getColumnIndex("city_name")));
            cityBean.setLatitude(cursor.getString(cursor.getColumnIndex("latitude")));
            cityBean.setLongitude(cursor.getString(cursor.getColumnIndex("longitude")));
            return cityBean;
        } catch (Exception e)
        {
            return null;
        } finally
        {
            // This runs on every return and on exceptions, which keeps the open count balanced.
            // The cursor may still be null here.
            releaseDatabase(cursor);
        }
    }

    /**
     * Takes the last row the query returns. The query has no ORDER BY, so if the table held
     * several rows, which one comes last would not be fixed; saveWeather leaves only one.
     */
    public WeatherInfo getCurrentWeather()
    {
        SQLiteDatabase database = openDatabase();
        Cursor cursor = null;
        try
        {
            cursor = database.rawQuery("select [observation_time], [temp_C], [temp_F], [weatherCode], [windspeedMiles], [windspeedKmph], [winddirDegree], [winddir16Point], [precipMM], [humidity], [visibility], [pressure], [cloudcover], [FeelsLikeC], [FeelsLikeF] from current_weather", null);
            if (cursor == null || !cursor.moveToLast())
            {
                return null;
            }
            WeatherInfo weatherBean = new WeatherInfo();
            weatherBean.put("observation_time", cursor.getString(cursor.getColumnIndex("observation_time")));
            // The table column temp_C is exposed under the key tempC, and temp_F as tempF. These
            // match the daily keys, and saveWeather maps them back.
            weatherBean.put("tempC", cursor.getString(cursor.getColumnIndex("temp_C")));
            weatherBean.put("tempF", cursor.getString(cursor.getColumnIndex("temp_F")));
            weatherBean.put("weatherCode", cursor.getString(cursor.getColumnIndex("weatherCode")));
            weatherBean.put("windspeedMiles", cursor.getString(cursor.getColumnIndex("windspeedMiles")));
            weatherBean.put("windspeedKmph", cursor.getString(cursor.getColumnIndex("windspeedKmph")));
            weatherBean.put("winddirDegree", cursor.getString(cursor.getColumnIndex("winddirDegree")));
            weatherBean.put("winddir16Point", cursor.getString(cursor.getColumnIndex("winddir16Point")));
            weatherBean.put("precipMM", cursor.getString(cursor.getColumnIndex("precipMM")));
            weatherBean.put("humidity", cursor.getString(cursor.getColumnIndex("humidity")));
            weatherBean.put("visibility", cursor.getString(cursor.getColumnIndex("visibility")));
            weatherBean.put("pressure", cursor.getString(cursor.getColumnIndex("pressure")));
            weatherBean.put("cloudcover", cursor.getString(cursor.getColumnIndex("cloudcover")));
            weatherBean.put("FeelsLikeC", cursor.getString(cursor.getColumnIndex("FeelsLikeC")));
            weatherBean.put("FeelsLikeF", cursor.getString(cursor.getColumnIndex("FeelsLikeF")));
            return weatherBean;
        } catch (Exception e)
        {
            return null;
        } finally
        {
            releaseDatabase(cursor);
        }
    }

    /**
     * Returns one WeatherInfo per weather row in cursor order. It returns null, not an empty list,
     * when the table has no rows.
     */
    public List<WeatherInfo> getDailyWeather()
    {
        SQLiteDatabase database = openDatabase();
        Cursor cursor = null;
        try
        {
            cursor = database.rawQuery("select [date], [sunrise], [sunset], [moonrise], [moonset], [maxtempC], [mintempC], [maxtempF], [mintempF], [tempC], [tempF], [weatherCode], [windspeedMiles], [windspeedKmph], [winddirDegree], [winddir16Point], [precipMM], [humidity], [visibility], [pressure], [cloudcover], [FeelsLikeC], [FeelsLikeF],[chanceofrain] from weather", null);
            if (cursor == null || !cursor.moveToFirst())
            {
                return null;
            }
            // getCount sizes the list to the number of rows, so adding entries never grows it.
            List<WeatherInfo> weatherBeanList = new ArrayList<WeatherInfo>(cursor.getCount());
            // A do-while is used because moveToFirst already placed the cursor on the first row; a
            // plain while on moveToNext would skip that row.
            do
            {
                WeatherInfo weatherBean = new WeatherInfo();
                weatherBean.put("date", cursor.getString(cursor.getColumnIndex("date")));
                weatherBean.put("sunrise", cursor.getString(cursor.getColumnIndex("sunrise")));
                weatherBean.put("sunset", cursor.getString(cursor.getColumnIndex("sunset")));
                weatherBean.put("moonrise", cursor.getString(cursor.getColumnIndex("moonrise")));
                weatherBean.put("moonset", cursor.getString(cursor.getColumnIndex("moonset")));
                weatherBean.put("maxtempC", cursor.getString(cursor.getColumnIndex("maxtempC")));
                weatherBean.put("mintempC", cursor.getString(cursor.getColumnIndex("mintempC")));
                weatherBean.put("maxtempF", cursor.getString(cursor.getColumnIndex("maxtempF")));
                weatherBean.put("mintempF", cursor.getString(cursor.getColumnIndex("mintempF")));
                weatherBean.put("tempC", cursor.getString(cursor.getColumnIndex("tempC")));
                weatherBean.put("tempF", cursor.getString(cursor.getColumnIndex("tempF")));
                weatherBean.put("weatherCode", cursor.getString(cursor.getColumnIndex("weatherCode")));
                weatherBean.put("windspeedMiles", cursor.getString(cursor.getColumnIndex("windspeedMiles")));
                weatherBean.put("windspeedKmph", cursor.getString(cursor.getColumnIndex("windspeedKmph")));
                weatherBean.put("winddirDegree", cursor.getString(cursor.getColumnIndex("winddirDegree")));
                weatherBean.put("winddir16Point", cursor.getString(cursor.getColumnIndex("winddir16Point")));
                weatherBean.put("precipMM", cursor.getString(cursor.getColumnIndex("precipMM")));
                weatherBean.put("humidity", cursor.getString(cursor.getColumnIndex("humidity")));
                weatherBean.put("visibility", cursor.getString(cursor.getColumnIndex("visibility")));
                weatherBean.put("pressure", cursor.getString(cursor.getColumnIndex("pressure")));
                weatherBean.put("cloudcover", cursor.getString(cursor.getColumnIndex("cloudcover")));
                weatherBean.put("FeelsLikeC", cursor.getString(cursor.getColumnIndex("FeelsLikeC")));
                weatherBean.put("FeelsLikeF", cursor.getString(cursor.getColumnIndex("FeelsLikeF")));
                weatherBean.put("chanceofrain", cursor.getString(cursor.getColumnIndex("chanceofrain")));
                weatherBeanList.add(weatherBean);
            } while (cursor.moveToNext());
            return weatherBeanList;
        } catch (Exception e)
        {
            return null;
        } finally
        {
            releaseDatabase(cursor);
        }
    }

    /**
     * These are the current_weather table's own column names. saveWeather reads each one from the
     * WeatherInfo after turning temp_ into temp.
     */
    private static final String[] CURRENT_COLUMNS = {"observation_time", "temp_C", "temp_F", "weatherCode",
            "windspeedMiles", "windspeedKmph", "winddirDegree", "winddir16Point", "precipMM", "humidity",
            "visibility", "pressure", "cloudcover", "FeelsLikeC", "FeelsLikeF"};
    /**
     * These names are both the weather table columns and the keys getDailyWeather writes, so
     * saving needs no renaming.
     */
    private static final String[] DAILY_COLUMNS = {"date", "sunrise", "sunset", "moonrise", "moonset", "maxtempC",
            "mintempC", "maxtempF", "mintempF", "tempC", "tempF", "weatherCode", "windspeedMiles", "windspeedKmph",
            "winddirDegree", "winddir16Point", "precipMM", "humidity", "visibility", "pressure", "cloudcover",
            "FeelsLikeC", "FeelsLikeF", "chanceofrain"};

    /**
     * Replaces the stored city, current conditions and daily rows with a fetched forecast: element
     * 0 of weather is the current conditions, the rest are the days. All in one transaction.
     */
    public void saveWeather(CityRecord city, List<WeatherInfo> weather)
    {
        // The database is opened outside the try, so the single releaseDatabase in finally matches
        // exactly this open.
        SQLiteDatabase database = openDatabase();
        try
        {
            // The deletes happen inside the transaction, so the old rows come back if any later
            // insert throws.
            database.beginTransaction();
            database.delete("city", null, null);
            database.delete("current_weather", null, null);
            database.delete("weather", null, null);
            ContentValues values = new ContentValues();
            // city must be non-null. A null city throws here and the whole save rolls back.
            values.put("key_city", textOf(city.getCityKey()));
            values.put("city_name", textOf(city.getName()));
            values.put("latitude", textOf(city.getLatitude()));
            values.put("longitude", textOf(city.getLongitude()));
            database.insertOrThrow("city", null, values);
            values.clear();
            // weather must hold at least one element. get(0) on an empty list throws
            // IndexOutOfBoundsException and the save rolls back.
            for (String column : CURRENT_COLUMNS)
            {
                // The readers keep temp_C/temp_F under the keys tempC/tempF.
                values.put(column, textOf(weather.get(0).get(column.replace("temp_", "temp"))));
            }
            database.insertOrThrow("current_weather", null, values);
            // Elements from index 1 onward become daily rows: a list of 4 gives one current row
            // and 3 daily rows.
            for (int i = 1; i < weather.size(); i++)
            {
                values.clear();
                for (String column : DAILY_COLUMNS)
                {
                    values.put(column, textOf(weather.get(i).get(column)));
                }
                // This throws on the UNIQUE date column, for example when two days share a date,
                // or when two have no date because textOf turns both into empty text. The
                // exception leaves the method after the rollback.
                database.insertOrThrow("weather", null, values);
            }
            database.setTransactionSuccessful();
        } finally
        {
            // endTransaction commits only if setTransactionSuccessful ran; otherwise it rolls
            // back. The release comes after, so the handle is not handed off in the middle of a
            // transaction.
            database.endTransaction();
            releaseDatabase(null);
        }
    }

    // The columns are NOT NULL; a field the report lacks is stored empty.
    private static String textOf(String value)
    {
        return value == null ? "" : value;
    }
}
