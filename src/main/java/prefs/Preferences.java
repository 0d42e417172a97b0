/*
 * Every call returns the private "quran" preferences file; Android keeps one instance per name, so
 * all callers share it.
 */
package prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's one SharedPreferences file.
 */
public final class Preferences
{
    private Preferences()
    {
    }

    public static SharedPreferences sharedPreferences(Context context)
    {
        return context.getSharedPreferences("quran", Context.MODE_PRIVATE);
    }
}
