/*
 * Robolectric test that runs MainActivity through setup and checks the list it displays.
 */
package app.quran;

import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
    @Test
    public void startListsTheChaptersFromTheBundledData()
    {
        // Static caches are cleared first, so the activity's populate call starts from an empty
        // database.
        QuranStoreTest.reset();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        ViewGroup content = activity.findViewById(android.R.id.content);
        // setContentView puts the ListView in the content frame as its only child, at index 0.
        ListView chapterList = (ListView) content.getChildAt(0);
        assertEquals(114, chapterList.getAdapter().getCount());
        // The first row's text shows Chapter.toString's "number. name" form.
        assertEquals("1. अल-फ़ातिहा (Al-Fatihah)", chapterList.getAdapter().getItem(0).toString());
    }
}
