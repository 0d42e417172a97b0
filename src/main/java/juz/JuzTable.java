/*
 * Immutable juz entry plus a static add helper. The list is a raw ArrayList, so readers cast its
 * items back to JuzTable, as the tests do.
 */
package juz;

import java.util.ArrayList;

/**
 * One entry of the juz list: its number, the range label of the verses it covers, and its name.
 */
public class JuzTable
{
    public final int number;
    public final String range;
    public final String name;

    public JuzTable(int number, String range, String name)
    {
        this.number = number;
        this.range = range;
        this.name = name;
    }

    /**
     * Appends one juz entry to the list.
     */
    public static void add(int number, String range, String name, ArrayList list)
    {
        list.add(new JuzTable(number, range, name));
    }
}
