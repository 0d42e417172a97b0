/*
 * Immutable holder of one chapter's number and names. An ArrayAdapter with a plain text row shows
 * each item through toString, giving labels such as "112. name".
 */
package app.quran;

/**
 * One chapter: its number, its name and its Arabic name.
 */
public class Chapter
{
    public final int number;
    public final String name;
    public final String arabicName;

    public Chapter(int number, String name, String arabicName)
    {
        this.number = number;
        this.name = name;
        this.arabicName = arabicName;
    }

    /**
     * The text of the chapter's row in a list.
     */
    @Override
    public String toString()
    {
        return number + ". " + name;
    }
}
