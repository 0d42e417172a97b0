/*
 * Immutable holder of one temas row; verseRefs is in the comma-separated chapter:verse form that
 * DatabaseHelper.getVersesFromString reads.
 */
package app.quran;

/**
 * One theme: its name, its italic subtitle, and the references of its verses ("112:1,112:2").
 */
public class Theme
{
    public final String name;
    public final String italic;
    public final String verseRefs;

    public Theme(String name, String italic, String verseRefs)
    {
        this.name = name;
        this.italic = italic;
        this.verseRefs = verseRefs;
    }
}
