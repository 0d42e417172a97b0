/*
 * Immutable copy of one versiculos row. DatabaseHelper.readVerse builds it, turning the stored
 * integer columns tienenota and favorito into booleans, where any non-zero value counts as true.
 */
package app.quran;

/**
 * One row of the versiculos table.
 */
public class Verse
{
    public final int chapter;
    public final int verse;
    public final String text;
    public final String arabic;
    public final boolean hasNote;
    public final String note;
    public final boolean favorite;

    public Verse(int chapter, int verse, String text, String arabic, boolean hasNote, String note, boolean favorite)
    {
        this.chapter = chapter;
        this.verse = verse;
        this.text = text;
        this.arabic = arabic;
        this.hasNote = hasNote;
        this.note = note;
        this.favorite = favorite;
    }
}
