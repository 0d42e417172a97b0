/*
 * Holds no state: every value is a compile-time constant, and the private constructor keeps the
 * class from being instantiated.
 */
package core;

/**
 * Fixed counts, versions and separators that QuranStore checks the database and the assets
 * against. The three row counts equal what the shipped assets hold, so a table that matches its
 * count is taken as loaded.
 */
public final class Constants
{
    /**
     * The chapter and juz counts cover the whole book; the tests expect 114 chapters in the list
     * and 30 entries in the juz list.
     */
    public static final int CHAPTER_COUNT = 114;
    public static final int JUZ_COUNT = 30;
    // Chapters 1, 112, 113 and 114 of the sample verse assets: 7 + 4 + 5 + 6 verses.
    public static final int VERSE_COUNT = 22;
    /**
     * These must equal the line counts of ciudades.txt and temas.txt; a table with fewer rows is
     * reloaded up to the count, without duplicating the rows that remain.
     */
    public static final int CITY_COUNT = 5;
    public static final int THEME_COUNT = 3;

    // Raising it makes populate rewrite the verse text from the assets on the next start.
    public static final int ARABIC_TEXT_VERSION = 1;

    // AES-128 key of the verse assets: 16 characters, used as their UTF-8 bytes.
    public static final String ENCRYPTION_KEY = "hQ4tZ8wN2kR6yB3m";

    // Regular expressions for String.split: "verse|translation|arabic" lines in the verse assets,
    // and tab-separated fields in ciudades.txt and temas.txt.
    public static final String VERSE_FIELD_SEPARATOR = "\\|";
    /**
     * The tab needs no escaping, while the pipe above must be escaped: a bare "|" is an empty
     * alternation and would split between every character.
     */
    public static final String LINE_FIELD_SEPARATOR = "\t";

    // A theme's references read "112:1,112:2": entries split on the entry separator, and the range
    // separator turns into the entry separator to give the SQL row value (capitulo, versiculo).
    public static final String THEME_ENTRY_SEPARATOR = ",";
    /**
     * getVersesFromString wraps this in Pattern.quote, so it is matched literally even if it were
     * a regex metacharacter.
     */
    public static final String THEME_RANGE_SEPARATOR = ":";

    private Constants()
    {
    }
}
