package cz.evsalin.anna2.tridy;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Databáze aplikace: licence, systémové údaje (souhlas, poslední spuštění, chyby času) a záznamy aktivit.
 */
public class Databaze extends SQLiteOpenHelper {

    private static final String SOUHLAS = "souhlas";
    private static final String POSLEDNI_SPUSTENI = "posledniSpusteni";
    private static final String CHYBY = "chyby";

    public Databaze(Context context) {
        super(context, "anna.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE licence (id INTEGER PRIMARY KEY, heslo TEXT, expirace INTEGER, rozdil_casu INTEGER, cas_serveru INTEGER, typ INTEGER)");
        db.execSQL("CREATE TABLE system (klic TEXT PRIMARY KEY, hodnota INTEGER)");
        db.execSQL("CREATE TABLE aktivita (cas INTEGER, delka INTEGER, hra INTEGER, cam INTEGER)");
        db.execSQL("CREATE TABLE precizita (cas INTEGER, vlozene INTEGER, spravne INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Uloží licenci získanou při aktivaci (jediný řádek, přepíše předchozí).
     */
    public void vlozeniRegistracnichUdaju(String heslo, long expirace, long rozdilCasu, long casServeru, Integer typLicence) {
        ContentValues cv = new ContentValues();
        cv.put("id", 1);
        cv.put("heslo", heslo);
        cv.put("expirace", expirace);
        cv.put("rozdil_casu", rozdilCasu);
        cv.put("cas_serveru", casServeru);
        cv.put("typ", typLicence);
        getWritableDatabase().insertWithOnConflict("licence", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Obnoví uloženou licenci novými údaji ze serveru.
     */
    public void updateLicenceStats(String heslo, long expirace, long rozdilCasu, long casServeru, Integer typLicence) {
        vlozeniRegistracnichUdaju(heslo, expirace, rozdilCasu, casServeru, typLicence);
    }

    public String getPass() {
        Cursor c = getReadableDatabase().rawQuery("SELECT heslo FROM licence", null);
        try {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }

    /**
     * @return typ licence, 0 bez licence
     */
    public Integer licenseType() {
        Cursor c = getReadableDatabase().rawQuery("SELECT typ FROM licence", null);
        try {
            return c.moveToFirst() ? c.getInt(0) : 0;
        } finally {
            c.close();
        }
    }

    /**
     * @return 0 bez licence, 1 platná licence, -1 licence prošlá (ověřit na serveru)
     */
    public Integer haveLicence() {
        Cursor c = getReadableDatabase().rawQuery("SELECT expirace, rozdil_casu FROM licence", null);
        try {
            if (!c.moveToFirst())
                return 0;
            // čas serveru = místní čas - rozdíl času
            return System.currentTimeMillis() - c.getLong(1) < c.getLong(0) ? 1 : -1;
        } finally {
            c.close();
        }
    }

    public void souhlasilSPodminkami() {
        vlozHodnotu(SOUHLAS, 1);
    }

    /**
     * @return 1 po souhlasu s podmínkami, jinak null
     */
    public Integer ifSouhlasil() {
        Long h = hodnota(SOUHLAS);
        return h == null ? null : h.intValue();
    }

    /**
     * @return čas posledního spuštění, 0 před prvním
     */
    public Long posledniSpusteni() {
        Long h = hodnota(POSLEDNI_SPUSTENI);
        return h == null ? 0L : h;
    }

    public void vlozeniPoslednihoSpusteni(long time) {
        vlozHodnotu(POSLEDNI_SPUSTENI, time);
    }

    /**
     * Přičte chybu systémového času.
     *
     * @return počet chyb
     */
    public Integer pridejChybu() {
        Long h = hodnota(CHYBY);
        int pocet = (h == null ? 0 : h.intValue()) + 1;
        vlozHodnotu(CHYBY, pocet);
        return pocet;
    }

    /**
     * Smaže licenci, poslední spuštění a chyby (souhlas a záznamy zůstávají).
     */
    public void smaz() {
        SQLiteDatabase db = getWritableDatabase();
        db.delete("licence", null, null);
        db.delete("system", "klic IN (?, ?)", new String[]{POSLEDNI_SPUSTENI, CHYBY});
    }

    private Long hodnota(String klic) {
        Cursor c = getReadableDatabase().rawQuery("SELECT hodnota FROM system WHERE klic = ?", new String[]{klic});
        try {
            return c.moveToFirst() ? c.getLong(0) : null;
        } finally {
            c.close();
        }
    }

    private void vlozHodnotu(String klic, long hodnota) {
        ContentValues cv = new ContentValues();
        cv.put("klic", klic);
        cv.put("hodnota", hodnota);
        getWritableDatabase().insertWithOnConflict("system", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Uloží aktivitu končící teď.
     *
     * @param delka délka v ms
     * @param game  hra (jinak omalovánky)
     * @param cam   s CAM pozadím
     */
    public void insertActivity(int delka, boolean game, boolean cam) {
        ContentValues cv = new ContentValues();
        cv.put("cas", System.currentTimeMillis());
        cv.put("delka", delka);
        cv.put("hra", game ? 1 : 0);
        cv.put("cam", cam ? 1 : 0);
        getWritableDatabase().insert("aktivita", null, cv);
    }

    /**
     * @return aktivity končící v intervalu od - do
     */
    public List<ActivityRecord> getActivityRecords(long from, long to) {
        List<ActivityRecord> list = new ArrayList<>();
        Cursor c = getReadableDatabase().rawQuery("SELECT cas, delka, hra, cam FROM aktivita WHERE cas >= ? AND cas <= ?",
                new String[]{String.valueOf(from), String.valueOf(to)});
        while (c.moveToNext()) {
            list.add(new ActivityRecord(c.getLong(0), c.getLong(1), c.getInt(2) == 1, c.getInt(3) == 1));
        }
        c.close();
        return list;
    }

    /**
     * Uloží přesnost vybarvování: vložené body a body, které trefily vzor.
     */
    public void insertPrecAct(int vlozene, int spravne) {
        ContentValues cv = new ContentValues();
        cv.put("cas", System.currentTimeMillis());
        cv.put("vlozene", vlozene);
        cv.put("spravne", spravne);
        getWritableDatabase().insert("precizita", null, cv);
    }

    /**
     * @return součty bodů od daného času a přesnost v procentech
     */
    public ActivityPrecizionRecord getPrecizionPercentRecord(long from) {
        Cursor c = getReadableDatabase().rawQuery("SELECT SUM(vlozene), SUM(spravne) FROM precizita WHERE cas >= ?",
                new String[]{String.valueOf(from)});
        c.moveToFirst();
        long points = c.getLong(0);
        long right = c.getLong(1);
        c.close();
        return new ActivityPrecizionRecord(from, points, right, points == 0 ? 0 : 100f * right / points);
    }

    /**
     * @return součty všech bodů a přesnost v procentech
     */
    public ActivityPrecizionRecord getPrecizionPercentRecord() {
        return getPrecizionPercentRecord(0);
    }
}
