/*
 * Lazy static holder for the shared DatabaseHelper. Callers must call initialize before reading
 * databaseHelper, which stays null until then.
 */
package core;

import android.content.Context;

import data.DatabaseHelper;

/**
 * Holds the one DatabaseHelper of the app. initialize creates it on its first call and keeps it on
 * later calls, so every caller shares the same open database.
 */
public final class Locator
{
    public static DatabaseHelper databaseHelper;

    private Locator()
    {
    }

    public static void initialize(Context context)
    {
        if (databaseHelper == null)
        {
            // The application context is kept because the helper outlives any activity that is
            // passed in.
            databaseHelper = new DatabaseHelper(context.getApplicationContext());
        }
    }
}
