/*
 * SQLiteOpenHelper for quran.db at schema version 1. The helper calls onCreate when the file has
 * no version yet, and calls onUpgrade once the version passed to super rises above the stored one.
 */
package data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the app's database and creates its four tables on a new install. QuranStore calls onCreate
 * again after dropping the tables, for a full rebuild.
 */
public class SchemaCallback extends SQLiteOpenHelper
{
    public SchemaCallback(Context context)
    {
        // A null factory gives the default cursors. Raising the 1 sends existing installs through
        // onUpgrade, which leaves every table as it is.
        super(context, "quran.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        // There is no IF NOT EXISTS, so execSQL throws if a table is still there; every table must
        // be dropped before onCreate is called again.
        db.execSQL("CREATE TABLE capitulos (_id INTEGER PRIMARY KEY AUTOINCREMENT, capitulo INTEGER, contenido TEXT, arabe TEXT)");
        db.execSQL("CREATE TABLE versiculos (_id INTEGER PRIMARY KEY AUTOINCREMENT, capitulo INTEGER, versiculo INTEGER, "
                + "contenido TEXT, arabe TEXT, tienenota INTEGER, nota TEXT, favorito INTEGER)");
        db.execSQL("CREATE TABLE ciudades (_id INTEGER PRIMARY KEY AUTOINCREMENT, ciudad TEXT, latitud REAL, longitud REAL, "
                + "codigoadmin TEXT, region TEXT, offset REAL, pais TEXT)");
        db.execSQL("CREATE TABLE temas (_id INTEGER PRIMARY KEY AUTOINCREMENT, nombre TEXT, cursiva TEXT, cadenagen TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        // Version 1 is the only schema so far: there is nothing to upgrade from.
    }
}
