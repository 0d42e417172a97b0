/*
 * Loads chapter, verse, city and theme data from bundled assets into a SQLite database and answers
 * queries against it. populate is the seeding entry point: it checks row counts against Constants
 * and rebuilds the chapter and verse tables when they are short. When the stored text version
 * differs, it rewrites the verse text in place instead, then refills cities and themes and caches
 * the chapter list. Verse rows come from per-chapter encrypted assets through loadVerses, while
 * city and theme rows come from plain-text assets through parseCities and parseThemes. All state
 * is static and shared: the lazily fetched database handle, the load flags and the cached chapter
 * and juz lists, and each public reader fetches the handle from Locator when it is still null.
 */
package app.quran;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.util.Base64;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import data.DatabaseHelper;
import data.SchemaCallback;
import core.Constants;
import core.Locator;
import prefs.Preferences;
import juz.JuzTable;

/**
 * Every member is static, so all callers in the process share the same handle, flags and cached
 * lists; the class is only used through its static methods.
 */
public abstract class QuranStore {
    /**
     * Chapter objects in the order capitulos returns them, filled by populate. getChapter trusts
     * it only when it holds exactly CHAPTER_COUNT entries and then looks up index chapterNum-1.
     */
    public static ArrayList chapters;
    /**
     * This flag and the two below are only ever set to true, after a row count matches its
     * constant. A new process starts with them false, so populate recounts each table once per
     * process.
     */
    public static boolean citiesLoaded;
    /**
     * Filled from Locator.databaseHelper by whichever public method runs first; every reader
     * checks it for null before use.
     */
    public static DatabaseHelper database;
    public static boolean themesLoaded;
    public static boolean versesLoaded;
    /**
     * Built by getJuzList and handed out directly, so a caller that modifies the returned list
     * changes the shared one.
     */
    public static ArrayList juzList = new ArrayList();
    public static final Integer[] surahIds = {2, 3, 4, 5, 8, 9, 13, 22, 24, 33, 47, 48,
                    49, 55,
                    57, 58, 59, 60, 61, 62,
                    63, 64, 65, 66, 76, 98, 99,
                    110};

    static {
        chapters = new ArrayList();
        citiesLoaded = false;
        themesLoaded = false;
        versesLoaded = false;
    }

    public QuranStore() {
        super();
    }

    /**
     * Turns one encrypted asset into ContentValues rows for the versiculos table, one row per
     * decrypted line. Read and decryption failures are caught here and give an empty list, because
     * an empty plaintext yields no lines. A malformed line is different: a bad number or a missing
     * field throws an unchecked exception that leaves this method, and populate catches it around
     * its whole loop. The forUpdate flag picks between full insert rows and partial update rows.
     */
    public static ArrayList loadVerses(String fileName, boolean forUpdate, Context context, int chapterNum)
    {
        String plainText;
        try
        {
            InputStream inputStream = context.getAssets().open(fileName);
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            // The asset is copied in 8192-byte chunks until read returns -1, so the whole file is
            // held in memory before decoding.
            byte[] buffer = new byte[8192];
            while (true)
            {
                int read = inputStream.read(buffer);
                if (read == -1)
                {
                    break;
                }
                outputStream.write(buffer, 0, read);
            }
            inputStream.close();
            // Asset layout: Base64 of a 16-byte IV followed by the AES/CBC ciphertext
            byte[] decoded = Base64.decode(outputStream.toByteArray(), Base64.DEFAULT);
            // Example: a decoded length of 48 gives a 16-byte IV from bytes 0 to 15 and a 32-byte
            // ciphertext starting at offset 16.
            byte[] iv = new byte[16];
            // If the decoded data is shorter than 16 bytes, this allocation throws. The catch
            // below then leaves plainText empty and the method returns an empty list.
            byte[] cipherText = new byte[decoded.length - 16];
            // Both copies rely on the layout above, with the IV first and the ciphertext filling
            // the rest of the array exactly.
            System.arraycopy(decoded, 0, iv, 0, 16);
            System.arraycopy(decoded, 16, cipherText, 0, cipherText.length);
            IvParameterSpec ivParams = new IvParameterSpec(iv);
            // The key bytes are the UTF-8 encoding of the constant. AES accepts only 16, 24 or 32
            // bytes, and any other length makes init throw, which ends in the empty-list path.
            SecretKeySpec secretKey = new SecretKeySpec(Constants.ENCRYPTION_KEY.getBytes(StandardCharsets.UTF_8), "AES");
            // Reversing the literal with StringBuilder gives the transformation string passed to
            // Cipher.getInstance; it must match the padding and mode used to produce the assets,
            // or doFinal throws.
            Cipher cipher = Cipher.getInstance(new StringBuilder("gniddaP5SCKP/CBC/SEA").reverse().toString());
            cipher.init(Cipher.DECRYPT_MODE, secretKey, ivParams);
            // trim strips surrounding whitespace from the plaintext. Without it, blank lines at
            // the end would reach the parser below, where split gives a single element and part[1]
            // throws out of this method.
            plainText = new String(cipher.doFinal(cipherText), StandardCharsets.UTF_8).trim();
        }
        catch (Exception e)
        {
            // Any exception in decoding, key setup or decryption lands here, and the empty text
            // makes the read loop below produce no rows.
            plainText = "";
        }
        // The decrypted text is read back line by line from memory, so each line must hold exactly
        // one verse.
        BufferedReader br = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(plainText.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8));
        ArrayList verseValues = new ArrayList();
        try
        {
            String line;
            while ((line = br.readLine()) != null)
            {
                // String.split treats the separator as a regular expression. Fields are read by
                // position: part[0] is the verse number, part[1] goes to contenido and part[2] to
                // arabe. Example: a line "7", separator, "x", separator, "y" gives versiculo 7,
                // contenido "x" and arabe "y" under chapterNum.
                String[] part = line.split(Constants.VERSE_FIELD_SEPARATOR);
                ContentValues cv = new ContentValues();
                // Insert rows also set tienenota 0, nota "" and favorito 0 as the starting values.
                // Update rows carry only the key and the two text columns, so an update leaves
                // those three columns unchanged.
                if (!forUpdate)
                {
                    cv.put("capitulo", chapterNum);
                    cv.put("contenido", part[1]);
                    cv.put("arabe", part[2]);
                    cv.put("versiculo", Integer.parseInt(part[0]));
                    cv.put("tienenota", 0);
                    cv.put("nota", "");
                    cv.put("favorito", 0);
                }
                else
                {
                    cv.put("capitulo", chapterNum);
                    cv.put("versiculo", Integer.parseInt(part[0]));
                    cv.put("contenido", part[1]);
                    cv.put("arabe", part[2]);
                }
                verseValues.add(cv);
            }
        }
        catch (IOException e)
        {
            // Reading from an in-memory stream rarely fails, but if it does, the rows parsed so
            // far are dropped and nothing partial is returned.
            verseValues = new ArrayList();
        }
        return verseValues;
    }

    /**
     * Returns the shared juz list, filling it with one JuzTable entry per juz when its size is
     * wrong. Each entry takes the juz number, a label naming its first and last chapter and verse,
     * a name, and the list to append to.
     */
    public static ArrayList getJuzList()
    {
        if (juzList == null)
        {
            juzList = new ArrayList();
        }

        // The list is kept while its size equals Constants.JUZ_COUNT; the block below adds 30
        // entries.
        if (juzList.size() != Constants.JUZ_COUNT)
        {
            // Clearing first stops a partly filled or altered list from gaining duplicate entries.
            juzList.clear();

            // Each label's start and end points match the WHERE clause getJuzVerses uses for the
            // same number. Example: juz 1 runs from chapter 1 verse 1 to chapter 2 verse 141, and
            // its query is "capitulo = 1 OR (capitulo = 2 AND versiculo <= 141)".
            JuzTable.add(1, "अल-फ़ातिहा (Al-Fatihah) 1 – अल-बक़रा (Al-Baqarah) 141", "Alif Lam Meem", juzList);
            JuzTable.add(2, "अल-बक़रा (Al-Baqarah) 142 - अल-बक़रा (Al-Baqarah) 252", "Sayaqool", juzList);
            JuzTable.add(3, "अल-बक़रा (Al-Baqarah) 253 - अल-ए-इमरान ('Ali `Imran) 92", "Tilkal Rusull", juzList);
            JuzTable.add(4, "अल-ए-इमरान ('Ali `Imran) 93 - अन-निसा (An-Nisa') 23", "Lan Tana Loo", juzList);
            JuzTable.add(5, "अन-निसा (An-Nisa') 24 - अन-निसा (An-Nisa') 147", "Wal Mohsanat", juzList);
            JuzTable.add(6, "अन-निसा (An-Nisa') 148 - अल-माइदा (Al-Ma'idah) 81", "La Yuhibbullah", juzList);
            JuzTable.add(7, "अल-माइदा (Al-Ma'idah) 82 - अल-अनआम (Al-'An`am) 110", "Wa Iza Samiu", juzList);
            JuzTable.add(8, "अल-अनआम (Al-'An`am) 111 - अल-आराफ़ (Al-'A`raf) 87", "Wa Lau Annana", juzList);
            JuzTable.add(9, "अल-आराफ़ (Al-'A`raf) 88 - अल-अनफाल (Al-'Anfal) 40", "Qalal Malao", juzList);
            JuzTable.add(10, "अल-अनफाल (Al-'Anfal) 41 - अत-तौबा (At-Tawbah) 92", "Wa A'lamu", juzList);
            JuzTable.add(11, "अत-तौबा (At-Tawbah) 93 - हूद (Hud) 5", "Yatazeroon", juzList);
            JuzTable.add(12, "हूद (Hud) 6 - यूसुफ (Yusuf) 52", "Wa Mamin Da'abat", juzList);
            JuzTable.add(13, "यूसुफ (Yusuf) 53 – इब्राहिम ('Ibrahim) 52", "Wa Ma Ubrioo", juzList);
            JuzTable.add(14, "अल-हिज्र (Al-Hijr) 1 – अन-नह्ल (An-Nahl) 128", "Rubama", juzList);
            JuzTable.add(15, "अल-इस्र (Al-'Isra') 1 - अल-कहफ़ (Al-Kahf) 74", "Subhanallazi", juzList);
            JuzTable.add(16, "अल-कहफ़ (Al-Kahf) 75 – ता हा (Taha) 135", "Qal Alam", juzList);
            JuzTable.add(17, "अल-अंबिया (Al-'Anbya') 1 - अल-हज़ (Al-Haj) 78", "Aqtarabo", juzList);
            JuzTable.add(18, "अल-मोमिनून (Al-Mu'minun) 1 - अल-फुरकान (Al-Furqan) 20", "Qadd Aflaha", juzList);
            JuzTable.add(19, "अल-फुरकान (Al-Furqan) 21 - अन-नम्ल (An-Naml) 55", "Wa Qalallazina", juzList);
            JuzTable.add(20, "अन-नम्ल (An-Naml) 56 - अल-अनकबूत (Al-`Ankabut) 45", "A'man Khalaq", juzList);
            JuzTable.add(21, "अल-अनकबूत (Al-`Ankabut) 46 - अल-अहजाब (Al-'Ahzab) 30", "Utlu Ma Oohi", juzList);
            JuzTable.add(22, "अल-अहजाब (Al-'Ahzab) 31 - या-सीन (Ya-Sin) 27", "Wa Manyaqnut", juzList);
            JuzTable.add(23, "या-सीन (Ya-Sin) 28 - अज़-जुमार (Az-Zumar) 31", "Wa Mali", juzList);
            JuzTable.add(24, "अज़-जुमार (Az-Zumar) 32 - फुस्सीलत (Fussilat) 46", "Faman Azlam", juzList);
            JuzTable.add(25, "फुस्सीलत (Fussilat) 47 - अल-जासिया (Al-Jathiya) 37", "Elahe Yuruddo", juzList);
            JuzTable.add(26, "अल-अहकाफ (Al-'Ahqaf) 1 - अध-धारियात (Adh-Dhariyat) 30", "Ha'a Meem", juzList);
            JuzTable.add(27, "अध-धारियात (Adh-Dhariyat) 31 - अल-हदीद (Al-Hadid) 29", "Qala Fama Khatbukum", juzList);
            JuzTable.add(28, "अल-मुजादिला (Al-Mujadila) 1 – अत-तहरीम (At-Tahrim) 12", "Qadd Sami Allah", juzList);
            JuzTable.add(29, "अल-मुल्क (Al-Mulk) 1 - अल-मुर्सलत (Al-Mursalat) 50", "Tabarakallazi", juzList);
            JuzTable.add(30, "अन-नबा (An-Naba') 1 - अल-नास (An-Nas) 6", "Amma Yatasa'aloon", juzList);
        }

        return juzList;
    }

    /**
     * Returns the chapter whose number is given as text, taken from the cache when it is complete
     * and from one capitulos row otherwise. Any exception gives null. Examples are a non-numeric
     * string, where parseInt throws, and a number with no row, where reading the empty cursor
     * throws.
     */
    public static Chapter getChapter(Context context, String number)
    {
        if (database == null)
        {
            Locator.initialize(context);
            database = Locator.databaseHelper;
        }

        try
        {
            int chapterNum = Integer.parseInt(number);
            Chapter chapter;
            // The range check keeps the cache index between 0 and CHAPTER_COUNT-1. Example: "5"
            // returns chapters.get(4). An out-of-range "0" skips the cache, finds no row in the
            // query and ends as null.
            if ((chapters.size() == Constants.CHAPTER_COUNT) && chapterNum >= 1 && chapterNum <= Constants.CHAPTER_COUNT)
            {
                return (Chapter)chapters.get(chapterNum-1);
            }
            else
            {
                // chapterNum comes from parseInt, so the concatenated condition can only hold an
                // integer.
                Cursor cursor = database.db.query(
                    "capitulos",
                    database.chapterColumns,
                    "capitulo = " + chapterNum,
                    null,
                    null,
                    null, null);
                // With no matching row, moveToFirst returns false and the getInt below throws,
                // which the outer catch turns into null.
                cursor.moveToFirst();
                try
                {
                    // Columns are read by index 1, 2 and 3 of chapterColumns, the same positions
                    // populate uses, so that array's order is fixed by both calls.
                    chapter = new Chapter(cursor.getInt(1), cursor.getString(2), cursor.getString(3));
                }
                finally
                {
                    // Closing in finally releases the cursor even when reading the row throws.
                    cursor.close();
                }
                return chapter;
            }
        }
        catch (Exception e)
        {
            return null;
        }
    }

    /**
     * Brings the database into a complete state and returns the cached chapter list. Steps run in
     * a fixed order: check verse completeness, refresh verse text if its version changed, rebuild
     * chapters and verses if incomplete, reload cities, reload themes, then cache chapters. The
     * rebuild must precede the city and theme steps because it drops their tables too. Errors
     * inside each step are swallowed, so the method returns what the table holds even after a
     * failed load.
     */
    public static ArrayList populate(Context context)
    {
        if (database == null)
        {
            Locator.initialize(context);
            database = Locator.databaseHelper;
        }

        // Verses count as loaded only when capitulos has CHAPTER_COUNT rows and versiculos has
        // exactly VERSE_COUNT rows. A short table or a count failure keeps the flag false and
        // sends control to the rebuild block.
        if ((!versesLoaded) && (database.getChapterCount() == Constants.CHAPTER_COUNT))
        {
            int verseCount = 0;
            try
            {
                // queryNumEntries throws if the table is missing; the count then stays 0, which
                // fails the check below.
                verseCount = (int)DatabaseUtils.queryNumEntries(database.db, "versiculos");
            }
            catch (Exception e)
            {
            }

            if (verseCount == Constants.VERSE_COUNT)
            {
                versesLoaded = true;
            }
        }

        // Runs only on a database that already has all its verses, when the stored
        // VERSION_TEXTO_ARABE (0 if never written) differs from ARABIC_TEXT_VERSION. It rereads
        // every chapter asset as update rows and rewrites contenido and arabe for each verse.
        // tienenota, nota and favorito are not in the update rows, so they keep their stored
        // values.
        if (versesLoaded && Preferences.sharedPreferences(context).getInt("VERSION_TEXTO_ARABE", 0) != Constants.ARABIC_TEXT_VERSION)
        {
            if (database == null)
            {
                Locator.initialize(context);
                database = Locator.databaseHelper;
            }

            // If any chapter's parse throws, the whole list is replaced by an empty one, so either
            // every chapter's rows are applied or none are.
            ArrayList updates = new ArrayList();
            try
            {
                // Asset names follow "juntos" + chapter number + ".txt"; for example, chapter 2
                // reads juntos2.txt.
                for (int i=1; i<=Constants.CHAPTER_COUNT; i++)
                {
                    String fileName = "juntos" + i + ".txt";
                    updates.addAll(loadVerses(fileName, true, context, i));
                }
            }
            catch (Exception e)
            {
                updates = new ArrayList();
            }

            try
            {
                // All updates run inside one transaction, so SQLite commits them together instead
                // of once per row.
                database.db.beginTransaction();
                for (Object cv : updates) {
                    // Each row is matched by its own capitulo and versiculo values, read back as
                    // strings from the integers loadVerses stored.
                    database.db.update("versiculos", (ContentValues) cv, "capitulo=" + ((ContentValues) cv).getAsString("capitulo") + " AND versiculo=" + ((ContentValues) cv).getAsString("versiculo"), null);
                }
                database.db.setTransactionSuccessful();
                database.db.endTransaction();
            }
            catch (Exception e) {
            }

            // The new version is written whatever the outcome of the blocks above, so this refresh
            // runs once for each ARABIC_TEXT_VERSION value.
            Preferences.sharedPreferences(context).edit().putInt("VERSION_TEXTO_ARABE", Constants.ARABIC_TEXT_VERSION).commit();
        }

        // Full rebuild. The four tables are dropped and recreated, then chapter rows come from the
        // array below and verse rows from the encrypted assets. Cities and themes are dropped here
        // as well; the blocks further down find them short and refill them while their flags are
        // still false.
        if (!versesLoaded)
        {
            // Locator is initialized again here regardless of the current handle, and the drop and
            // create work goes through its helper's database.
            Locator.initialize(context);
            DatabaseHelper schemaHelper = Locator.databaseHelper;

            try
            {
                // The tables are dropped and recreated only when the helper has a schema callback;
                // without one, the inserts below go into the existing tables.
                SchemaCallback callback = schemaHelper.callback;
                if (callback != null)
                {
                    SQLiteDatabase sqLiteDatabase = schemaHelper.db;
                    sqLiteDatabase.execSQL("DROP TABLE IF EXISTS capitulos");
                    sqLiteDatabase.execSQL("DROP TABLE IF EXISTS versiculos");
                    sqLiteDatabase.execSQL("DROP TABLE IF EXISTS ciudades");
                    sqLiteDatabase.execSQL("DROP TABLE IF EXISTS temas");
                    // onCreate is expected to recreate the tables that were just dropped before
                    // the inserts below write to them.
                    callback.onCreate(sqLiteDatabase);
                }
            }
            catch (Exception e)
            {
            }

            // Each entry is "number,name,name" split on commas, so no name may contain a comma.
            // The array holds 114 entries in chapter order, and the loop reads the first
            // CHAPTER_COUNT of them.
            String[] chapterNames = 
            {
                "1,अल-फ़ातिहा (Al-Fatihah),سورة الفاتحة", "2,अल-बक़रा (Al-Baqarah),سورة البقرة", 
                "3,अल-ए-इमरान ('Ali `Imran),سورة آل عمران", "4,अन-निसा (An-Nisa'),سورة النساء", 
                "5,अल-माइदा (Al-Ma'idah),سورة المائدة", "6,अल-अनआम (Al-'An`am),سورة الأنعام", 
                "7,अल-आराफ़ (Al-'A`raf),سورة الأعراف", "8,अल-अनफाल (Al-'Anfal),سورة الأنفال", 
                "9,अत-तौबा (At-Tawbah),سورة التوبة", "10,यूनुस (Yunus),سورة يونس", 
                "11,हूद (Hud),سورة هود", "12,यूसुफ (Yusuf),سورة يوسف", 
                "13,अर-रअद (Ar-Ra`d),سورة الرعد", "14,इब्राहिम ('Ibrahim),سورة ابراهيم", 
                "15,अल-हिज्र (Al-Hijr),سورة الحجر", "16,अन-नह्ल (An-Nahl),سورة النحل", 
                "17,अल-इस्र (Al-'Isra'),سورة الإسراء", "18,अल-कहफ़ (Al-Kahf),سورة الكهف", 
                "19,मरयम (Maryam),سورة مريم", "20,ता हा (Taha),سورة طه", 
                "21,अल-अंबिया (Al-'Anbya'),سورة الأنبياء", "22,अल-हज़ (Al-Haj),سورة الحج", 
                "23,अल-मोमिनून (Al-Mu'minun),سورة المؤمنون", "24,अन-नूर (An-Nur),سورة النور", 
                "25,अल-फुरकान (Al-Furqan),سورة الفرقان", "26,अश-शुआरा (Ash-Shu`ara'),سورة الشعراء", 
                "27,अन-नम्ल (An-Naml),سورة النمل", "28,अल-कसस (Al-Qasas),سورة القصص", 
                "29,अल-अनकबूत (Al-`Ankabut),سورة العنكبوت", "30,अर-रुम (Ar-Rum),سورة الروم", 
                "31,लुकमान (Luqman),سورة لقمان", "32,अस-सजदा (As-Sajdah),سورة السجدة", 
                "33,अल-अहजाब (Al-'Ahzab),سورة الأحزاب", "34,सबा (Saba'),سورة سبإ", 
                "35,फातिर (Fatir),سورة فاطر", "36,या-सीन (Ya-Sin),سورة يس", 
                "37,अस-साफ्फात (As-Saffat),سورة الصافات", "38,साद (Sad),سورة ص", 
                "39,अज़-जुमार (Az-Zumar),سورة الزمر", "40,गाफिर (Ghafir),سورة غافر", 
                "41,फुस्सीलत (Fussilat),سورة فصلت", "42,अश-शूरा (Ash-Shuraa),سورة الشورى", 
                "43,अज-ज़ुख़रुफ़ (Az-Zukhruf),سورة الزخرف", "44,अद-दुखान (Ad-Dukhan),سورة الدخان", 
                "45,अल-जासिया (Al-Jathiyah),سورة الجاثية", "46,अल-अहकाफ (Al-'Ahqaf),سورة الأحقاف", 
                "47,मुहम्मद (Muhammad),سورة محمد", "48,अल-फतह (Al-Fath),سورة الفتح", 
                "49,अल-हुजुरात (Al-Hujurat),سورة الحجرات", "50,काफ (Qaf),سورة ق", 
                "51,अध-धारियात (Adh-Dhariyat),سورة الذاريات", "52,अत-तूर (At-Tur),سورة الطور", 
                "53,अन-नज्म (An-Najm),سورة النجم", "54,अल-कमर (Al-Qamar),سورة القمر", 
                "55,अर-रहमान (Ar-Rahman),سورة الرحمن", "56,अल-वाकिया (Al-Waqi`ah),سورة الواقعة", 
                "57,अल-हदीद (Al-Hadid),سورة الحديد", "58,अल-मुजादिला (Al-Mujadila),سورة المجادلة", 
                "59,अल-हश्र (Al-Hashr),سورة الحشر", "60,अल-मुम्तहिना (Al-Mumtahanah),سورة الممتحنة", 
                "61,अस-सफ्फ (As-Saf),سورة الصف", "62,अल-जुमुआ (Al-Jumu`ah),سورة الجمعة", 
                "63,अल-मुनाफिकून (Al-Munafiqun),سورة المنافقون", "64,अत-तगाबुन (At-Taghabun),سورة التغابن", 
                "65,अत-तलाक (At-Talaq),سورة الطلاق", "66,अत-तहरीम (At-Tahrim),سورة التحريم", 
                "67,अल-मुल्क (Al-Mulk),سورة الملك", "68,अल-कलम (Al-Qalam),سورة القلم", 
                "69,अल-हाक्का (Al-Haqqah),سورة الحاقة", "70,अल-मआरिज (Al-Ma`arij),سورة المعارج", 
                "71,नूह (Nuh),سورة نوح", "72,अल-जिन्न (Al-Jinn),سورة الجن", 
                "73,अल-मुज्जम्मिल (Al-Muzzammil),سورة المزمل", "74,अल-मुद्दस्सिर (Al-Muddaththir),سورة المدثر", 
                "75,अल-कियामह (Al-Qiyamah),سورة القيامة", "76,अल-इंसान (Al-'Insan),سورة الانسان", 
                "77,अल-मुर्सलत (Al-Mursalat),سورة المرسلات", "78,अन-नबा (An-Naba'),سورة النبإ", 
                "79,अन-नाजीयत (An-Nazi`at),سورة النازعات", "80,अ-ब-स (`Abasa),سورة عبس", 
                "81,अत-तकविर (At-Takwir),سورة التكوير", "82,अल-इन्फितार (Al-'Infitar),سورة الإنفطار", 
                "83,अल-मुतफ्फिफिन (Al-Mutaffifin),سورة المطففين", "84,अल-इंशिकाक (Al-'Inshiqaq),سورة الإنشقاق", 
                "85,अल-बुरूज (Al-Buruj),سورة البروج", "86,अत-तारिक (At-Tariq),سورة الطارق", 
                "87,अल-आला (Al-'A`la),سورة الأعلى", "88,अल-गाशियह (Al-Ghashiyah),سورة الغاشية", 
                "89,अल-फज्र (Al-Fajr),سورة الفجر", "90,अल-बलद (Al-Balad),سورة البلد", 
                "91,अश-शम्स (Ash-Shams),سورة الشمس", "92,अल-लैल (Al-Layl),سورة الليل", 
                "93,अद-धुहा (Ad-Duhaa),سورة الضحى", "94,अल-इंशिराह (Ash-Sharh),سورة الشرح", 
                "95,अत-तीन (At-Tin),سورة التين", "96,अल-अकल (Al-`Alaq),سورة العلق", 
                "97,अल-कद्र (Al-Qadr),سورة القدر", "98,अल-बय्यिना (Al-Bayyinah),سورة البينة", 
                "99,अज़-जलजला (Az-Zalzalah),سورة الزلزلة", "100,अल-आदियात (Al-`Adiyat),سورة العاديات", 
                "101,अल-कारियह (Al-Qari`ah),سورة القارعة", "102,अत-तकाथुर (At-Takathur),سورة التكاثر", 
                "103,अल-अश्र (Al-`Asr),سورة العصر", "104,अल-हु-म-जह (Al-Humazah),سورة الهمزة", 
                "105,अल-फील (Al-Fil),سورة الفيل", "106,कुरैश (Quraysh),سورة قريش", 
                "107,अल-माउन (Al-Ma`un),سورة الماعون", "108,अल-कौथर (Al-Kawthar),سورة الكوثر", 
                "109,अल-काफिरुन (Al-Kafirun),سورة الكافرون", "110,अन-नस्र (An-Nasr),سورة النصر", 
                "111,अल-मसद्द (Al-Masad),سورة المسد", "112,अल-इखलाक (Al-'Ikhlas),سورة الإخلاص", 
                "113,अल-फलक (Al-Falaq),سورة الفلق", "114,अल-नास (An-Nas),سورة الناس", 
            };
            ArrayList chapterValues = new ArrayList();
            // The bound of Constants.CHAPTER_COUNT must match the number of entries above; a
            // shorter array throws here.
            for (int i = 0; i < Constants.CHAPTER_COUNT; i++)
            {
                // Example: "2,अल-बक़रा (Al-Baqarah),سورة البقرة" splits into capitulo 2, contenido
                // "अल-बक़रा (Al-Baqarah)" and arabe "سورة البقرة".
                String[] chapterInfo = chapterNames[i].split(",");
                ContentValues cv = new ContentValues();
                cv.put("capitulo", Integer.parseInt(chapterInfo[0]));
                cv.put("contenido", chapterInfo[1]);
                cv.put("arabe", chapterInfo[2]);
                chapterValues.add(cv);
            }

            try
            {
                // Chapter rows are inserted in ascending number order. Because the chapters cache
                // is later read without ORDER BY, getChapter's index lookup depends on this order.
                database.db.beginTransaction();
                for (Object cv : chapterValues) {
                    database.db.insert("capitulos", null, (ContentValues) cv);
                }
                database.db.setTransactionSuccessful();
                database.db.endTransaction();
            } catch (Exception e) {
            }

            if (database == null)
            {
                Locator.initialize(context);
                database = Locator.databaseHelper;
            }

            // As in the refresh block, a parse exception in any chapter empties the whole batch,
            // so no verses are inserted for any chapter.
            ArrayList verseBatch = new ArrayList();
            try
            {
                for (int i = 1; i <= Constants.CHAPTER_COUNT; i++) {
                    String fileName = "juntos" + i + ".txt";
                    // forUpdate is false here, so each row carries the default note and favorite
                    // columns the insert needs.
                    verseBatch.addAll(loadVerses(fileName, false, context, i));
                }
            } catch (Exception e) {
                verseBatch = new ArrayList();
            }

            try
            {
                // The verse inserts share one transaction, which keeps a load of every chapter
                // from committing row by row.
                database.db.beginTransaction();
                for (Object v : verseBatch) {
                    database.db.insert("versiculos", null, (ContentValues) v);
                }
                database.db.setTransactionSuccessful();
                database.db.endTransaction();
            } catch (Exception e) {
            }

            // Set without recounting, so this process does not try the rebuild again; the next
            // process start rechecks the counts at the top.
            versesLoaded = true;

            // Recording the current version stops the refresh block from rewriting text that was
            // just inserted from the same assets.
            Preferences.sharedPreferences(context).edit().putInt("VERSION_TEXTO_ARABE", Constants.ARABIC_TEXT_VERSION).commit();
        }

        // Cities are reloaded only when ciudades does not hold exactly CITY_COUNT rows. The flag
        // becomes true only after a recount matches, so a failed reload is tried again on the next
        // populate call.
        if (!citiesLoaded)
        {
            int cityCount = 0;
            try
            {
                cityCount = (int)DatabaseUtils.queryNumEntries(database.db, "ciudades");
            }
            catch (Exception e)
            {
            }

            // A table that was already complete is accepted without reading the asset.
            if (cityCount == Constants.CITY_COUNT)
            {
                citiesLoaded = true;
            }
            else
            {
                if (database == null)
                {
                    Locator.initialize(context);
                    database = Locator.databaseHelper;
                }

                ArrayList cityValues = new ArrayList();
                // Try-with-resources closes the asset stream whether parsing succeeds or throws.
                try (InputStream inputStream = context.getAssets().open("ciudades.txt"))
                {
                    cityValues.addAll(parseCities(inputStream));
                }
                catch (Exception e)
                {
                    // A parse error drops every parsed row. The delete below still runs, so the
                    // table ends empty and the flag stays false.
                    cityValues = new ArrayList();
                }

                try
                {
                    database.db.beginTransaction();
                    // Deleting inside the same transaction as the inserts stops rows from an
                    // earlier partial load from being duplicated.
                    database.db.delete("ciudades", null, null);
                    for (Object cv : cityValues) {
                        database.db.insert("ciudades", null, (ContentValues) cv);
                    }
                    database.db.setTransactionSuccessful();
                    database.db.endTransaction();
                } catch (Exception e) {
                }

                // The recount decides the flag, so it reflects what was actually committed rather
                // than what was parsed.
                int newCityCount = 0;
                try
                {
                    newCityCount = (int)DatabaseUtils.queryNumEntries(database.db, "ciudades");
                }
                catch (Exception e)
                {
                }

                if (newCityCount == Constants.CITY_COUNT)
                {
                    citiesLoaded = true;
                }
            }
        }

        // Themes follow the same count, delete, insert and recount pattern as cities, using the
        // helper's getThemeCount and THEME_COUNT.
        if (!themesLoaded)
        {
            if (database.getThemeCount() == Constants.THEME_COUNT)
            {
                themesLoaded = true;
            }
            else
            {
                if (database == null)
                {
                    Locator.initialize(context);
                    database = Locator.databaseHelper;
                }

                // The rows come from parseThemes, one per line of temas.txt.
                ArrayList themeValues = new ArrayList();
                try (InputStream inputStream = context.getAssets().open("temas.txt"))
                {
                    themeValues.addAll(parseThemes(inputStream));
                }
                catch (Exception e)
                {
                    themeValues = new ArrayList();
                }

                try
                {
                    database.db.beginTransaction();
                    // Deleting first replaces the whole temas table, so a partial earlier load
                    // cannot leave duplicate themes.
                    database.db.delete("temas", null, null);
                    for (Object cv: themeValues){
                        database.db.insert("temas", null, (ContentValues) cv);
                    }
                    database.db.setTransactionSuccessful();
                    database.db.endTransaction();
                } catch (Exception e){
                }

                // The flag is set only when the count after the reload matches; otherwise the next
                // call tries again.
                if (database.getThemeCount() == Constants.THEME_COUNT)
                {
                    themesLoaded = true;
                }
            }
        }

        if (chapters == null)
        {
            chapters = new ArrayList();
        }

        // The cache is rebuilt whenever it is not full. An incomplete capitulos table therefore
        // means a new query on every call.
        if (chapters.size() != Constants.CHAPTER_COUNT)
        {
            ArrayList chapterList = new ArrayList();
            // No ORDER BY is given, so the list follows the order SQLite returns rows;
            // getChapter's chapterNum-1 lookup relies on that being chapter order.
            Cursor chapterCursor = database.db.query("capitulos", database.chapterColumns, null, null, null, null, null);
            chapterCursor.moveToFirst();
            // An empty cursor is already past its last row after moveToFirst, so the loop exits at
            // once and leaves the list empty.
            do {
                boolean goNext = false;
                if (!chapterCursor.isAfterLast()) {
                    Chapter chap = new Chapter(chapterCursor.getInt(1), chapterCursor.getString(2), chapterCursor.getString(3));
                    chapterList.add(chap);

                    chapterCursor.moveToNext();
                    goNext = true;
                }
                if (!goNext) {
                    break;
                }

            } while (true);
            chapterCursor.close();
            // The new list replaces the old one instead of being added to it, so repeated rebuilds
            // never duplicate chapters.
            chapters = chapterList;
        }

        return chapters;
    }

    /**
     * Returns the verses of one chapter in ascending verse order, each built by
     * DatabaseHelper.readVerse from the current row. A chapter number with no rows gives an empty
     * list.
     */
    public static ArrayList getVerses(int chapterNum, Context context)
    {
        if (database == null)
        {
            Locator.initialize(context);
            database = Locator.databaseHelper;
        }

        ArrayList list = new ArrayList();
        // chapterNum is an int, so only a number goes into the condition.
        Cursor cursor = database.db.query("versiculos", database.verseColumns, "capitulo = " + chapterNum, null, null, null, "versiculo ASC");
        cursor.moveToFirst();
        // The isAfterLast check at the top of each pass also covers an empty result, where
        // moveToFirst leaves the cursor past the end.
        while (true)
        {
            if (cursor.isAfterLast()){
                break;
            }

            list.add(DatabaseHelper.readVerse(cursor));
            cursor.moveToNext();
        }
        cursor.close();
        return list;
    }

    /**
     * Returns the verses of one juz as a single list, sorted by chapter and then verse. Each
     * number from 1 to 30 picks a fixed WHERE clause that takes the end of the first chapter, the
     * start of the last, and any whole chapters between them. Any other number falls to the
     * default, which repeats juz 1.
     */
    public static ArrayList getJuzVerses(int juz, Context context)
    {
        if (database == null)
        {
            Locator.initialize(context);
            database = Locator.databaseHelper;
        }

        DatabaseHelper databaseHelper = database;
        ArrayList verseList = new ArrayList();
        Cursor cursor;

        // The bounds here must match the labels in getJuzList, which name the same first and last
        // chapter and verse for each juz.
        switch (juz)
        {
            case 1:
                cursor = ((SQLiteDatabase) databaseHelper.db).query(
                    "versiculos",
                    (String[]) databaseHelper.verseColumns,
                    "capitulo = 1 OR (capitulo = 2 AND versiculo <= 141)",
                    null,
                    null,
                    null,
                    "capitulo ASC, versiculo ASC");
                break;
            case 2:
                cursor = ((SQLiteDatabase) databaseHelper.db).query(
                    "versiculos",
                    (String[]) databaseHelper.verseColumns,
                    "(capitulo = 2 AND versiculo>=142 AND versiculo <= 252)",
                    null,
                    null,
                    null,
                    "capitulo ASC, versiculo ASC");
                break;
            case 3:
                cursor = ((SQLiteDatabase) databaseHelper.db).query(
                    "versiculos",
                    (String[]) databaseHelper.verseColumns,
                    "(capitulo = 2 AND versiculo>=253) OR (capitulo = 3 AND versiculo <= 92)",
                    null,
                    null,
                    null,
                    "capitulo ASC, versiculo ASC");
                break;
            case 4:
                cursor = ((SQLiteDatabase) databaseHelper.db).query(
                    "versiculos",
                    (String[]) databaseHelper.verseColumns,
                    "(capitulo = 3 AND versiculo>=93) OR (capitulo = 4 AND versiculo <= 23)",
                    null,
                    null,
                    null,
                    "capitulo ASC, versiculo ASC");
                break;
            case 5:
                cursor = ((SQLiteDatabase) databaseHelper.db).query(
                    "versiculos",
                    (String[]) databaseHelper.verseColumns,
                    "(capitulo = 4 AND versiculo>=24 AND versiculo <= 147)",
                    null,
                    null,
                    null,
                    "capitulo ASC, versiculo ASC");
                break;
            case 6:
                cursor = ((SQLiteDatabase) databaseHelper.db).query(
                    "versiculos",
                    (String[]) databaseHelper.verseColumns,
                    "(capitulo = 4 AND versiculo>=148) OR (capitulo = 5 AND versiculo <= 81)",
                    null,
                    null,
                    null,
                    "capitulo ASC, versiculo ASC");
                break;
            case 7:
                cursor = ((SQLiteDatabase) databaseHelper.db).query(
                    "versiculos",
                    (String[]) databaseHelper.verseColumns,
                    "(capitulo = 5 AND versiculo>=82) OR (capitulo = 6 AND versiculo <= 110)",
                    null,
                    null,
                    null,
                    "capitulo ASC, versiculo ASC");
                break;
            case 8:
                cursor = ((SQLiteDatabase) databaseHelper.db).query(
                    "versiculos",
                    (String[]) databaseHelper.verseColumns,
                    "(capitulo = 6 AND versiculo>=111) OR (capitulo = 7 AND versiculo <= 87)",
                    null,
                    null,
                    null,
                    "capitulo ASC, versiculo ASC");
                break;
            case 9:
                cursor = ((SQLiteDatabase) databaseHelper.db).query(
                    "versiculos",
                    (String[]) databaseHelper.verseColumns,
                    "(capitulo = 7 AND versiculo>=88) OR (capitulo = 8 AND versiculo <= 40)",
                    null,
                    null,
                    null,
                    "capitulo ASC, versiculo ASC");
                break;
            case 10:
                cursor = ((SQLiteDatabase) databaseHelper.db).query(
                    "versiculos",
                    (String[]) databaseHelper.verseColumns,
                    "(capitulo = 8 AND versiculo>=41) OR (capitulo = 9 AND versiculo <= 92)",
                    null,
                    null,
                    null,
                    "capitulo ASC, versiculo ASC");
                break;
            // Example: juz 11 takes chapter 9 from verse 93, all of chapter 10, and chapter 11 up
            // to verse 5, matching the label "At-Tawbah 93 - Hud 5".
            case 11:
                cursor = ((SQLiteDatabase) databaseHelper.db).query(
                    "versiculos",
                    (String[]) databaseHelper.verseColumns,
                    "(capitulo = 9 AND versiculo>=93) OR (capitulo = 11 AND versiculo <= 5) OR (capitulo = 10)",
                    null,
                    null,
                    null,
                    "capitulo ASC, versiculo ASC");
                break;
            case 12:
                cursor = ((SQLiteDatabase) databaseHelper.db).query(
                    "versiculos",
                    (String[]) databaseHelper.verseColumns,
                    "(capitulo = 11 AND versiculo>=6) OR (capitulo = 12 AND versiculo <= 52)",
                    null,
                    null,
                    null,
                    "capitulo ASC, versiculo ASC");
                break;
            case 13:
                cursor = ((SQLiteDatabase) databaseHelper.db).query(
                    "versiculos",
                    (String[]) databaseHelper.verseColumns,
                    "(capitulo = 12 AND versiculo>=53) OR (capitulo = 14 AND versiculo <= 52) OR (capitulo = 13)",
                    null,
                    null,
                    null,
                    "capitulo ASC, versiculo ASC");
                break;
            // versiculo >= 1 matches every verse, so this clause takes all of chapter 15 and
            // chapter 16 up to verse 128.
            case 14:
                cursor = ((SQLiteDatabase) databaseHelper.db).query(
                    "versiculos",
                    (String[]) databaseHelper.verseColumns,
                    "(capitulo = 15 AND versiculo>=1) OR (capitulo = 16 AND versiculo <= 128)",
                    null,
                    null,
                    null,
                    "capitulo ASC, versiculo ASC");
                break;
            case 15:
                cursor = ((SQLiteDatabase) databaseHelper.db).query(
                    "versiculos",
                    (String[]) databaseHelper.verseColumns,
                    "(capitulo = 17 AND versiculo>=1) OR (capitulo = 18 AND versiculo <= 74)",
                    null,
                    null,
                    null,
                    "capitulo ASC, versiculo ASC");
                break;
            case 16:
                cursor = ((SQLiteDatabase) databaseHelper.db).query(
                    "versiculos",
                    (String[]) databaseHelper.verseColumns,
                    "(capitulo = 18 AND versiculo>=75) OR (capitulo = 20 AND versiculo <= 135) OR (capitulo = 19)",
                    null,
                    null,
                    null,
                    "capitulo ASC, versiculo ASC");
                break;
            case 17:
                cursor = ((SQLiteDatabase) databaseHelper.db).query(
                    "versiculos",
                    (String[]) databaseHelper.verseColumns,
                    "(capitulo = 21 AND versiculo>=1) OR (capitulo = 22 AND versiculo <= 78)",
                    null,
                    null,
                    null,
                    "capitulo ASC, versiculo ASC");
                break;
            case 18:
                cursor = ((SQLiteDatabase) databaseHelper.db).query(
                    "versiculos",
                    (String[]) databaseHelper.verseColumns,
                    "(capitulo = 23 AND versiculo>=1) OR (capitulo = 25 AND versiculo <= 20) OR (capitulo = 24)",
                    null,
                    null,
                    null,
                    "capitulo ASC, versiculo ASC");
                break;
            case 19:
                cursor = ((SQLiteDatabase) databaseHelper.db).query(
                    "versiculos",
                    (String[]) databaseHelper.verseColumns,
                    "(capitulo = 25 AND versiculo>=21) OR (capitulo = 27 AND versiculo <= 55) OR (capitulo = 26)",
                    null,
                    null,
                    null,
                    "capitulo ASC, versiculo ASC");
                break;
            case 20:
                cursor = ((SQLiteDatabase) databaseHelper.db).query(
                    "versiculos",
                    (String[]) databaseHelper.verseColumns,
                    "(capitulo = 27 AND versiculo>=56) OR (capitulo = 29 AND versiculo <= 45) OR (capitulo = 28)",
                    null,
                    null,
                    null,
                    "capitulo ASC, versiculo ASC");
                break;
            case 21:
                cursor = ((SQLiteDatabase) databaseHelper.db).query(
                    "versiculos",
                    (String[]) databaseHelper.verseColumns,
                    "(capitulo = 29 AND versiculo>=46) OR (capitulo = 33 AND versiculo <= 30) OR (capitulo >= 30 AND capitulo <=32)",
                    null,
                    null,
                    null,
                    "capitulo ASC, versiculo ASC");
                break;
            case 22:
                cursor = ((SQLiteDatabase) databaseHelper.db).query(
                    "versiculos",
                    (String[]) databaseHelper.verseColumns,
                    "(capitulo = 33 AND versiculo>=31) OR (capitulo = 36 AND versiculo <= 27) OR (capitulo >= 34 AND capitulo <=35)",
                    null,
                    null,
                    null,
                    "capitulo ASC, versiculo ASC");
                break;
            case 23:
                cursor = ((SQLiteDatabase) databaseHelper.db).query(
                    "versiculos",
                    (String[]) databaseHelper.verseColumns,
                    "(capitulo = 36 AND versiculo>=28) OR (capitulo = 39 AND versiculo <= 31) OR (capitulo >= 37 AND capitulo <=38)",
                    null,
                    null,
                    null,
                    "capitulo ASC, versiculo ASC");
                break;
            case 24:
                cursor = ((SQLiteDatabase) databaseHelper.db).query(
                    "versiculos",
                    (String[]) databaseHelper.verseColumns,
                    "(capitulo = 39 AND versiculo>=32) OR (capitulo = 41 AND versiculo <= 46) OR (capitulo = 40)",
                    null,
                    null,
                    null,
                    "capitulo ASC, versiculo ASC");
                break;
            case 25:
                cursor = ((SQLiteDatabase) databaseHelper.db).query(
                    "versiculos",
                    (String[]) databaseHelper.verseColumns,
                    "(capitulo = 41 AND versiculo>=47) OR (capitulo = 45 AND versiculo <= 37) OR (capitulo >= 42 AND capitulo <=44)",
                    null,
                    null,
                    null,
                    "capitulo ASC, versiculo ASC");
                break;
            case 26:
                cursor = ((SQLiteDatabase) databaseHelper.db).query(
                    "versiculos",
                    (String[]) databaseHelper.verseColumns,
                    "(capitulo = 46 AND versiculo>=1) OR (capitulo = 51 AND versiculo <= 30) OR (capitulo >= 47 AND capitulo <=50)",
                    null,
                    null,
                    null,
                    "capitulo ASC, versiculo ASC");
                break;
            case 27:
                cursor = ((SQLiteDatabase) databaseHelper.db).query(
                    "versiculos",
                    (String[]) databaseHelper.verseColumns,
                    "(capitulo = 51 AND versiculo>=31) OR (capitulo = 57 AND versiculo <= 29) OR (capitulo >= 52 AND capitulo <=56)",
                    null,
                    null,
                    null,
                    "capitulo ASC, versiculo ASC");
                break;
            case 28:
                cursor = ((SQLiteDatabase) databaseHelper.db).query(
                    "versiculos",
                    (String[]) databaseHelper.verseColumns,
                    "(capitulo = 58 AND versiculo>=1) OR (capitulo = 66 AND versiculo <= 12) OR (capitulo >= 59 AND capitulo <=65)",
                    null,
                    null,
                    null,
                    "capitulo ASC, versiculo ASC");
                break;
            case 29:
                cursor = ((SQLiteDatabase) databaseHelper.db).query(
                    "versiculos",
                    (String[]) databaseHelper.verseColumns,
                    "(capitulo = 67 AND versiculo>=1) OR (capitulo = 77 AND versiculo <= 50) OR (capitulo >= 68 AND capitulo <=76)",
                    null,
                    null,
                    null,
                    "capitulo ASC, versiculo ASC");
                break;
            // No upper bound is set, so every chapter numbered 78 or above is included, through
            // the last chapter in the table.
            case 30:
                cursor = ((SQLiteDatabase) databaseHelper.db).query(
                    "versiculos",
                    (String[]) databaseHelper.verseColumns,
                    "capitulo >= 78",
                    null,
                    null,
                    null,
                    "capitulo ASC, versiculo ASC");
                break;
            // Out-of-range numbers such as 0 or 31 return the same verses as juz 1 instead of an
            // empty list.
            default:
                cursor = ((SQLiteDatabase) databaseHelper.db).query(
                    "versiculos",
                    (String[]) databaseHelper.verseColumns,
                    "capitulo = 1 OR (capitulo = 2 AND versiculo <= 141)",
                    null,
                    null,
                    null,
                    "capitulo ASC, versiculo ASC");
        }

        // The goNext flag ends the loop at the first position past the last row, which with an
        // empty result is reached immediately.
        cursor.moveToFirst();
        do {
            boolean goNext = false;
            if (!cursor.isAfterLast()) {
                verseList.add(DatabaseHelper.readVerse(cursor));
                cursor.moveToNext();
                goNext = true;
            }
            if (!goNext)
            {
                break;
            }
        } while (true);
        cursor.close();
        return verseList;
    }

    /**
     * Returns the verses of the theme whose nombre equals themeName. The theme's verse references
     * are turned into one IN query on (capitulo, versiculo) pairs, and the result has no ORDER BY.
     * If anything in that path throws, such as an unknown theme or a malformed reference, the
     * method falls back to database.getVersesFromString, and a failure there gives an empty list.
     */
    public static ArrayList getThemeVerses(Context context, String themeName)
    {
        Theme theme;
        if (database == null)
        {
            Locator.initialize(context);
            database = Locator.databaseHelper;
        }

        ArrayList verses = new ArrayList();
        // The name is passed as a bound argument, so quotes in it cannot change the query.
        Cursor cursor = database.db.query("temas", database.themeColumns, "(nombre = ?)", new String[] {themeName}, null, null, null);
        cursor.moveToFirst();
        // A missing theme leaves theme null. Reading its references below then throws, which
        // sends the call to the fallback path.
        if (cursor.isAfterLast()) {
            theme = null;
        }else {
            theme = DatabaseHelper.readTheme(cursor);
        }
        cursor.close();
        try {
            // String.split reads THEME_ENTRY_SEPARATOR as a regular expression, while the replace
            // below treats THEME_RANGE_SEPARATOR literally.
            String[] entries = theme.verseRefs.split(Constants.THEME_ENTRY_SEPARATOR);
            // Row-value syntax is used: each entry becomes one parenthesized tuple compared
            // against the pair of columns.
            String queryCond = "(capitulo, versiculo) IN (VALUES ";
            if (entries.length > 0) {
                for (int i = 0; i < entries.length; i++) {
                    // After replacement, each entry must read as chapter, then verse, separated by
                    // a comma, to form a valid tuple. Example: with entry separator "," and range
                    // separator ":", the references "2:255,3:18" become the tuples (2,255) and
                    // (3,18).
                    entries[i] = entries[i].replace(Constants.THEME_RANGE_SEPARATOR, Constants.THEME_ENTRY_SEPARATOR);
                    queryCond = queryCond + "(" + entries[i] + "),";
                }
                // The final comma is cut off and the VALUES list closed. Continuing the example
                // gives "(capitulo, versiculo) IN (VALUES (2,255),(3,18))".
                queryCond = queryCond.substring(0, queryCond.length() - 1) + ")";
                // The entries are pasted into the SQL, so any reference that is not a number pair
                // makes the query throw and sends control to the fallback.
                Cursor cursor2 = database.db.query("versiculos", database.verseColumns, queryCond, null, null, null, null);
                if (cursor2 != null) {
                    cursor2.moveToFirst();

                    do {
                        boolean goNext = false;
                        if (!cursor2.isAfterLast()) {
                            verses.add(DatabaseHelper.readVerse(cursor2));

                            cursor2.moveToNext();
                            goNext = true;
                        }

                        if (!goNext)
                        {
                          break;
                        }

                    } while (true);
                    cursor2.close();
                }
            }

        } catch (Exception exc) {
            // Verses already added by the main path are dropped before the fallback fills the
            // list.
            verses = new ArrayList();
            try
            {
                // The fallback gets the theme name itself, not the stored references.
                verses.addAll(database.getVersesFromString(themeName));
            }
            catch (Exception e)
            {
                verses = new ArrayList();
            }
        }

        return verses;
    }

    /**
     * Parses each line of the city asset into a ciudades row with seven positional fields: ciudad,
     * latitud, longitud, codigoadmin, region, offset and pais. Only IOException is caught here. A
     * missing field or a bad number throws out of the method, and populate catches it and empties
     * the batch. The loop ends at end of input or after an IOException.
     */
    public static ArrayList parseCities(InputStream inputStream)
    {
        BufferedReader bufReader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8));
        ArrayList citiesList = new ArrayList();

        if (inputStream != null)
        {
            while (true) {
                String line;
                String[] part;
                boolean parsePart = false;
                try {
                    line = bufReader.readLine();
                    if (line != null) {
                        // The separator is a regular expression, and a line with fewer than seven
                        // fields throws an index exception at the first missing part.
                        part = line.split(Constants.LINE_FIELD_SEPARATOR);
                        ContentValues cv = new ContentValues();
                        cv.put("ciudad", part[0]);
                        // latitud, longitud and offset are stored as floats; for example, "21.42"
                        // becomes 21.42f, and non-numeric text throws NumberFormatException.
                        cv.put("latitud", Float.parseFloat(part[1]));
                        cv.put("longitud", Float.parseFloat(part[2]));
                        cv.put("codigoadmin", part[3]);
                        cv.put("region", part[4]);
                        cv.put("offset", Float.parseFloat(part[5]));
                        cv.put("pais", part[6]);
                        citiesList.add(cv);
                        parsePart = true;
                    }
                } catch (IOException e) {
                    // A read error throws away every row parsed so far. parsePart stays false, so
                    // the loop ends right after.
                    citiesList = new ArrayList();
                }
                // parsePart is true only after a complete row was added, so end of input and read
                // errors both end the loop.
                if (!parsePart)
                {
                    break;
                }
            }
        }

        return citiesList;
    }

    /**
     * Parses each line of the theme asset into a temas row with three positional fields: nombre,
     * cursiva and cadenagen. It uses the same loop, error handling and separator rules as
     * parseCities. A line with fewer than three fields throws out of the method to populate.
     */
    public static ArrayList parseThemes(InputStream inputStream) {
        BufferedReader bufReader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8));
        ArrayList themesList = new ArrayList();

        if (inputStream != null)
        {
            while (true) {
                String line;
                String[] part;
                boolean parsePart = false;
                try {
                    line = bufReader.readLine();
                    if (line != null) {
                        // Fields are taken by position, so the asset must keep this column order.
                        part = line.split(Constants.LINE_FIELD_SEPARATOR);
                        ContentValues cv = new ContentValues();
                        cv.put("nombre", part[0]);
                        cv.put("cursiva", part[1]);
                        cv.put("cadenagen", part[2]);
                        themesList.add(cv);
                        parsePart = true;
                    }
                }
                catch (IOException e) {
                    // As in parseCities, a read error leaves an empty list, and populate then
                    // leaves temas empty until a later call.
                    themesList = new ArrayList();
                }
                if (!parsePart)
                {
                    break;
                }
            }
        }

        return themesList;
    }
}
