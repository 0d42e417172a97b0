/*
 * Robolectric tests of QuranStore's loading and lookups, run against the bundled assets. Each test
 * starts with reset, so QuranStore and Locator hold no state from earlier tests. To imitate a
 * restart, a test edits the database, calls reset and calls populate again: the database file
 * stays, and only the caches are emptied. The helpers read through QuranStore.database, so
 * populate must run first.
 */
package app.quran;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import core.Constants;
import core.Locator;
import juz.JuzTable;
import prefs.Preferences;

@RunWith(RobolectricTestRunner.class)
public class QuranStoreTest
{
    private Context context;

    /** Robolectric keeps static fields between tests, while each test gets a new data folder. */
    static void reset()
    {
        // Each of these mirrors what populate or getJuzList fills; a flag left true would let a
        // later test skip loading.
        QuranStore.chapters = new ArrayList();
        QuranStore.database = null;
        QuranStore.versesLoaded = false;
        QuranStore.citiesLoaded = false;
        QuranStore.themesLoaded = false;
        QuranStore.juzList = new ArrayList();
        // Clearing the helper makes the next initialize open a new DatabaseHelper over this test's
        // data folder.
        Locator.databaseHelper = null;
    }

    @Before
    public void setUp()
    {
        reset();
        context = RuntimeEnvironment.getApplication();
    }

    private SQLiteDatabase db()
    {
        // This throws NullPointerException if populate has not run in this test, since reset
        // leaves database null.
        return QuranStore.database.db;
    }

    private long count(String table)
    {
        return DatabaseUtils.queryNumEntries(db(), table);
    }

    private Verse verse(int chapter, int number)
    {
        // A missing verse makes get(0) throw IndexOutOfBoundsException, which fails the test.
        return (Verse) QuranStore.database.getVersesFromString(chapter + ":" + number).get(0);
    }

    private static String references(ArrayList verses)
    {
        // Joins the verses as "chapter:verse" with spaces, so 1:1 and 1:2 give "1:1 1:2"; trim
        // removes the final space.
        StringBuilder text = new StringBuilder();
        for (Object verse : verses)
        {
            text.append(((Verse) verse).chapter).append(':').append(((Verse) verse).verse).append(' ');
        }
        return text.toString().trim();
    }

    @Test
    public void juzListHoldsThirtyEntriesInOrderAndRepairsAPartialList()
    {
        // This runs without populate or a context, so the juz list must not need the database.
        ArrayList juzList = QuranStore.getJuzList();
        assertEquals(30, juzList.size());
        assertEquals(1, ((JuzTable) juzList.get(0)).number);
        assertEquals("Alif Lam Meem", ((JuzTable) juzList.get(0)).name);
        assertEquals(30, ((JuzTable) juzList.get(29)).number);

        // Removing index 5, which is juz 6, leaves 29 entries; the next call must see the short
        // list and restore juz 6 at index 5.
        juzList.remove(5);
        juzList = QuranStore.getJuzList();
        assertEquals(30, juzList.size());
        assertEquals(6, ((JuzTable) juzList.get(5)).number);
    }

    @Test
    public void freshInstallLoadsAllFourTablesAndStoresTheTextVersion()
    {
        ArrayList chapters = QuranStore.populate(context);

        assertEquals(114, chapters.size());
        // Index 113 holds chapter 114, the last one.
        assertEquals("114. अल-नास (An-Nas)", chapters.get(113).toString());
        assertEquals(Constants.VERSE_COUNT, count("versiculos"));
        assertEquals(Constants.CITY_COUNT, count("ciudades"));
        assertEquals(Constants.THEME_COUNT, count("temas"));
        assertEquals("सूरह 112, आयत 3", verse(112, 3).text);
        assertEquals(Constants.ARABIC_TEXT_VERSION, Preferences.sharedPreferences(context).getInt("VERSION_TEXTO_ARABE", 0));
    }

    @Test
    public void laterStartOnACompleteDatabaseLoadsNothingAgain()
    {
        QuranStore.populate(context);
        // A user change that a reload would erase; it survives only if the second populate writes
        // no verse rows.
        db().execSQL("UPDATE versiculos SET favorito = 1 WHERE capitulo = ? AND versiculo = ?", new Object[] {112, 1});

        reset();
        QuranStore.populate(context);

        assertTrue(verse(112, 1).favorite);
        assertEquals(Constants.VERSE_COUNT, count("versiculos"));
    }

    @Test
    public void newTextVersionRewritesTheTextAndKeepsNotesAndFavorites()
    {
        QuranStore.populate(context);
        // Old text plus a note and a favorite on 113:2 show that the rewrite replaces contenido
        // and leaves the other two alone.
        db().execSQL("UPDATE versiculos SET contenido = ?, tienenota = 1, nota = ?, favorito = 1 WHERE capitulo = ? AND versiculo = ?",
                new Object[] {"old text", "my note", 113, 2});
        // A stored version below ARABIC_TEXT_VERSION sends populate down the rewrite path. commit
        // writes synchronously, so the next populate reads the new value.
        Preferences.sharedPreferences(context).edit().putInt("VERSION_TEXTO_ARABE", 0).commit();

        reset();
        QuranStore.populate(context);

        Verse verse = verse(113, 2);
        assertEquals("सूरह 113, आयत 2", verse.text);
        assertEquals("my note", verse.note);
        assertTrue(verse.favorite);
        assertEquals(Constants.ARABIC_TEXT_VERSION, Preferences.sharedPreferences(context).getInt("VERSION_TEXTO_ARABE", 0));
    }

    @Test
    public void partialVerseTableRebuildsTheTables()
    {
        QuranStore.populate(context);
        // Deleting chapter 114's six verses leaves 16 of 22 rows, so the count check fails.
        db().delete("versiculos", "capitulo = ?", new String[] {"114"});
        // This favorite must be lost, which shows that the tables are dropped and rebuilt rather
        // than topped up.
        db().execSQL("UPDATE versiculos SET favorito = 1 WHERE capitulo = ? AND versiculo = ?", new Object[] {112, 1});

        reset();
        QuranStore.populate(context);

        assertEquals(Constants.VERSE_COUNT, count("versiculos"));
        assertEquals(Constants.CITY_COUNT, count("ciudades"));
        // The chapters are rebuilt too, although only verses were missing.
        assertEquals(114, QuranStore.database.getChapterCount());
        assertEquals(false, verse(112, 1).favorite);
    }

    @Test
    public void partialCityAndThemeTablesAreReloadedWithoutDuplicates()
    {
        QuranStore.populate(context);
        // Leaves 4 of 5 cities and 2 of 3 themes; the reload must restore both counts without
        // inserting the surviving rows twice.
        db().delete("ciudades", "ciudad = ?", new String[] {"Mumbai"});
        db().delete("temas", "cadenagen = ?", new String[] {"1:5,1:6,1:7"});

        reset();
        QuranStore.populate(context);

        assertEquals(Constants.CITY_COUNT, count("ciudades"));
        assertEquals(Constants.THEME_COUNT, count("temas"));
        assertTrue(QuranStore.citiesLoaded && QuranStore.themesLoaded);
    }

    @Test
    public void loadVersesGivesInsertRowsUpdateRowsAndNothingForAMissingAsset()
    {
        // false asks for full insert rows: chapter 113's asset gives one ContentValues per verse,
        // five in all.
        ArrayList insertRows = QuranStore.loadVerses("juntos113.txt", false, context, 113);
        assertEquals(5, insertRows.size());
        ContentValues row = (ContentValues) insertRows.get(4);
        assertEquals(Integer.valueOf(113), row.getAsInteger("capitulo"));
        assertEquals(Integer.valueOf(5), row.getAsInteger("versiculo"));
        assertEquals("सूरह 113, आयत 5", row.getAsString("contenido"));
        assertEquals("سورة 113، آية 5", row.getAsString("arabe"));
        assertEquals(Integer.valueOf(0), row.getAsInteger("favorito"));

        // true gives update rows with only four values, fewer than an insert row carries, in line
        // with the text rewrite keeping notes and favorites.
        ArrayList updateRows = QuranStore.loadVerses("juntos113.txt", true, context, 113);
        assertEquals(5, updateRows.size());
        assertEquals(4, ((ContentValues) updateRows.get(0)).size());

        // Chapter 2 has no asset here, and a missing file gives an empty list instead of an
        // exception.
        assertTrue(QuranStore.loadVerses("juntos2.txt", false, context, 2).isEmpty());
    }

    @Test
    public void parseCitiesAndThemesReadTheirFieldsAndRefuseShortLines()
    {
        // A city line has seven tab-separated fields in the order of the ciudades columns, from
        // ciudad to pais.
        ArrayList cities = QuranStore.parseCities(stream("Makkah\t21.4225\t39.8262\t02\tMakkah\t3\tSA\n"));
        ContentValues city = (ContentValues) cities.get(0);
        assertEquals("Makkah", city.getAsString("ciudad"));
        // The coordinates come back as float, so the check allows a small tolerance.
        assertEquals(39.8262f, city.getAsFloat("longitud"), 0.0001f);
        assertEquals(3f, city.getAsFloat("offset"), 0f);
        assertEquals("SA", city.getAsString("pais"));

        ArrayList themes = QuranStore.parseThemes(stream("Refuge\tSeeking refuge\t113:1,114:1\n"));
        assertEquals("113:1,114:1", ((ContentValues) themes.get(0)).getAsString("cadenagen"));

        // Short lines must fail by indexing a missing field, rather than being stored with blanks.
        assertThrows(() -> QuranStore.parseCities(stream("Makkah\t21.4225\t39.8262\n")));
        assertThrows(() -> QuranStore.parseThemes(stream("Refuge\tSeeking refuge\n")));
    }

    private static ByteArrayInputStream stream(String text)
    {
        return new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
    }

    private static void assertThrows(Runnable call)
    {
        try
        {
            // Any other exception propagates and fails the test; a normal return reaches the
            // AssertionError.
            call.run();
        }
        catch (ArrayIndexOutOfBoundsException expected)
        {
            return;
        }
        throw new AssertionError("a short line was accepted");
    }

    @Test
    public void getChapterReadsTheCacheOrTheTableAndGivesNullForNoChapter()
    {
        ArrayList chapters = QuranStore.populate(context);
        // With the cache filled, getChapter returns the cached object itself; index 111 is chapter
        // 112.
        assertSame(chapters.get(111), QuranStore.getChapter(context, "112"));

        // An empty cache forces the lookup to read capitulos.
        QuranStore.chapters = new ArrayList();
        Chapter chapter = QuranStore.getChapter(context, "112");
        assertEquals(112, chapter.number);
        assertEquals("سورة الإخلاص", chapter.arabicName);

        // 115 is above CHAPTER_COUNT, so no row matches and null is returned.
        assertNull(QuranStore.getChapter(context, "115"));
    }

    @Test
    public void getVersesGivesAChapterInVerseOrder()
    {
        QuranStore.populate(context);
        assertEquals("1:1 1:2 1:3 1:4 1:5 1:6 1:7", references(QuranStore.getVerses(1, context)));
    }

    @Test
    public void getJuzVersesKeepsTheJuzBoundsAndFallsBackToJuzOne()
    {
        QuranStore.populate(context);
        // 2:142 is inserted before 2:141, so the expected lists show that results come back in
        // chapter and verse order, not insertion order. Juz 1 must end at 2:141.
        for (int number : new int[] {142, 141})
        {
            ContentValues row = new ContentValues();
            row.put("capitulo", 2);
            row.put("versiculo", number);
            row.put("contenido", "");
            row.put("arabe", "");
            row.put("tienenota", 0);
            row.put("nota", "");
            row.put("favorito", 0);
            db().insert("versiculos", null, row);
        }

        String juzOne = "1:1 1:2 1:3 1:4 1:5 1:6 1:7 2:141";
        assertEquals(juzOne, references(QuranStore.getJuzVerses(1, context)));
        assertEquals("2:142", references(QuranStore.getJuzVerses(2, context)));
        // Juz 31 does not exist, so its result falls back to juz 1's verses.
        assertEquals(juzOne, references(QuranStore.getJuzVerses(31, context)));
    }

    @Test
    public void getThemeVersesReadsANameOrReferencesAndGivesNothingForNeither()
    {
        QuranStore.populate(context);
        // A theme name is looked up in temas; this name's stored references are chapter 112's four
        // verses.
        assertEquals("112:1 112:2 112:3 112:4", references(QuranStore.getThemeVerses(context, "एकेश्वरवाद")));
        // A raw reference string is used as given, keeping its order: 114:2 comes before 1:1.
        assertEquals("114:2 1:1", references(QuranStore.getThemeVerses(context, "114:2,1:1")));
        assertTrue(QuranStore.getThemeVerses(context, "no such theme").isEmpty());
    }
}
