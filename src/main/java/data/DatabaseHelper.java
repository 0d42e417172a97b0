/*
 * Opens one writable SQLiteDatabase through SchemaCallback at construction, so the tables exist
 * before any query. The column arrays serve as query projections. readVerse and readTheme look
 * columns up by name, so column order in a projection does not matter. getVersesFromString chains
 * these: it splits a reference string, runs one query per entry and reads the first matching row.
 */
package data;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.regex.Pattern;

import app.quran.Theme;
import app.quran.Verse;
import core.Constants;

/**
 * The open database with the column lists that QuranStore queries, row counts, and readers that
 * turn a cursor row into a Verse or a Theme.
 */
public class DatabaseHelper
{
    public final SchemaCallback callback;
    /**
     * getWritableDatabase in the constructor opens or creates the file at once, running onCreate
     * on a new install.
     */
    public final SQLiteDatabase db;
    // QuranStore reads chapter rows at columns 1, 2 and 3, after the _id key.
    public final String[] chapterColumns = {"_id", "capitulo", "contenido", "arabe"};
    public final String[] verseColumns = {"capitulo", "versiculo", "contenido", "arabe", "tienenota", "nota", "favorito"};
    public final String[] themeColumns = {"nombre", "cursiva", "cadenagen"};

    public DatabaseHelper(Context context)
    {
        callback = new SchemaCallback(context);
        db = callback.getWritableDatabase();
    }

    public int getChapterCount()
    {
        // queryNumEntries returns a row count as a long, narrowed to int here.
        return (int) DatabaseUtils.queryNumEntries(db, "capitulos");
    }

    public int getThemeCount()
    {
        return (int) DatabaseUtils.queryNumEntries(db, "temas");
    }

    /**
     * getColumnIndexOrThrow throws IllegalArgumentException if the cursor lacks a column, so the
     * cursor must include all seven verseColumns. The caller positions the cursor and closes it.
     */
    public static Verse readVerse(Cursor cursor)
    {
        return new Verse(
                cursor.getInt(cursor.getColumnIndexOrThrow("capitulo")),
                cursor.getInt(cursor.getColumnIndexOrThrow("versiculo")),
                cursor.getString(cursor.getColumnIndexOrThrow("contenido")),
                cursor.getString(cursor.getColumnIndexOrThrow("arabe")),
                cursor.getInt(cursor.getColumnIndexOrThrow("tienenota")) != 0,
                cursor.getString(cursor.getColumnIndexOrThrow("nota")),
                cursor.getInt(cursor.getColumnIndexOrThrow("favorito")) != 0);
    }

    /**
     * Needs the three themeColumns in the cursor. It reads only the current row.
     */
    public static Theme readTheme(Cursor cursor)
    {
        return new Theme(
                cursor.getString(cursor.getColumnIndexOrThrow("nombre")),
                cursor.getString(cursor.getColumnIndexOrThrow("cursiva")),
                cursor.getString(cursor.getColumnIndexOrThrow("cadenagen")));
    }

    /**
     * Returns the verses that a reference string such as "112:1,113:2" names, in its order. A
     * reference to no stored verse adds nothing; an entry without the range separator throws.
     */
    public ArrayList getVersesFromString(String references)
    {
        ArrayList verses = new ArrayList();
        // split drops trailing empty strings, so "1:1,1:2," gives two entries. "1:1,,1:2" gives an
        // empty entry, and its reference[1] lookup throws.
        for (String entry : references.split(Constants.THEME_ENTRY_SEPARATOR))
        {
            // trim allows a space after each comma. "113:2" gives ["113", "2"], and any part after
            // the second, as in "1:2:3", is ignored.
            String[] reference = entry.trim().split(Pattern.quote(Constants.THEME_RANGE_SEPARATOR));
            // The values are bound as strings; the INTEGER affinity of capitulo and versiculo
            // makes "113" compare equal to 113.
            Cursor cursor = db.query("versiculos", verseColumns, "capitulo = ? AND versiculo = ?",
                    new String[] {reference[0], reference[1]}, null, null, null);
            // Only the first row is taken, so a duplicated verse row still yields one Verse.
            if (cursor.moveToFirst())
            {
                verses.add(readVerse(cursor));
            }
            cursor.close();
        }
        return verses;
    }
}
