/*
 * Builds the whole screen in code: a single ListView whose adapter shows each chapter of the list
 * that QuranStore.populate returns, labelled by Chapter.toString.
 */
package app.quran;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * The launcher: fills the database on its first start and lists the chapters.
 */
public class MainActivity extends Activity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        ListView chapterList = new ListView(this);
        // populate runs here on the calling thread, before setContentView, so any loading it does
        // delays the first display of the list.
        chapterList.setAdapter(new ArrayAdapter(this, android.R.layout.simple_list_item_1, QuranStore.populate(this)));
        setContentView(chapterList);
    }
}
