/*
 * Decides at start-up whether the menu may open, based on the licence and agreement state stored
 * in Databaze, and then launches the colouring, game and statistics screens. When the licence is
 * valid, onCreate compares the stored last-launch time with the device clock. A small backward
 * jump is tolerated three times; a larger one clears the data. When the licence value is -1, it
 * asks the server and either stores fresh licence stats or shows the expiry dialog. Paths that
 * pass load the menu layout and call kontrolaLicence. Every path that does not return early runs
 * the device check and shows the activation layout, whose button calls onButtonPotvrditClick.
 */
package cz.evsalin.anna2.tupozrakost;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import cz.evsalin.anna2.App;
import cz.evsalin.anna2.DimensionActivity;
import cz.evsalin.anna2.LicencniUjednani;
import cz.evsalin.anna2.R;
import cz.evsalin.anna2.tridy.ApiConnection;
import cz.evsalin.anna2.tridy.ApiObject;
import cz.evsalin.anna2.tridy.Databaze;
import cz.evsalin.anna2.tridy.Stat;
import cz.evsalin.anna2.tupozrakost.games.GameMenuActivity;
import cz.evsalin.anna2.tupozrakost.omalovanky.ClasicDrowingMenuActivity;

/**
 * Activita která je odrazovým můstkem k ostatním částem aplikace. Ověřuje informace o verzi a licenci.
 */
public class MenuTupozrakostActivity extends AppCompatActivity {

    public static final String TAG = "MenuTupozrakostActivity";
    private Databaze databaze; //databaze pro ukládání systémových údajů
    /**
     * Only zkontrolujZarizeni sets this, when the screen diagonal or resolution is too small.
     * While it is true, onButtonPotvrditClick does nothing, so the code cannot be activated on
     * such a device.
     */
    private boolean neaktivovat = false; //příznak pro přerušení dalších rozhovodnutí jestliže
    // je zařízení ze systémových důvodů nepoužitelné

    private final int POVOLENA_DOBA = 3 * 60 * 60 * 1000;// 3 hodiny tolerance pro posun systémového času

    /**
     * Set in onCreate from databaze.ifSouhlasil(), and true only when that returns 1. A null
     * result leaves it false, so kontrolaLicence shows the agreement dialog.
     */
    boolean licence = false; //zda uživatel souhlasil s licencí.


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);

        // Window features must be requested before content is set, and every branch below calls
        // setContentView after this point.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);  // Skrytí názvu activity
        databaze = new Databaze(this);
        Integer licenceValue = 0;


        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Clears the stored timeElapsed value every time the menu is created.
        preferences.edit().remove("timeElapsed").apply();

        // A value of 1 goes to the clock check and -1 to the server check. Any other value skips
        // both and falls through to the activation screen at the end.
        licenceValue = databaze.haveLicence();

        Integer souhlasil = databaze.ifSouhlasil();
        if (souhlasil != null) {
            licence = souhlasil == 1;

        }

        if (licenceValue == 1) { //licence platná ověříme čas

            Long aktuSpusteni = databaze.posledniSpusteni();
            // A stored launch time later than now means the clock has gone backwards since the
            // last start. Example: last launch 12:00 and now 10:30 is a 1.5 h jump, which takes
            // the small-shift branch; now 08:00 is a 4 h jump, which takes the large-shift branch.
            if (aktuSpusteni > System.currentTimeMillis()) { //aktuální čas je menší než poslední spuštění

                // True when the backward jump is shorter than POVOLENA_DOBA, the three-hour
                // tolerance.
                if (aktuSpusteni < System.currentTimeMillis() + POVOLENA_DOBA) {// chyba systémového času --------------------------------------

                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage(R.string.posun_casu);
                    builder.setCancelable(false);

                    builder.setPositiveButton(R.string.rozumim, null);
                    AlertDialog alert11 = builder.create();
                    alert11.show();
                    //Načte počet chyb a ověří zda jich není více než 3 po řadě
                    Integer pocetChyb = databaze.pridejChybu();

                    // The count returned by pridejChybu decides the outcome: values 1 to 3 open
                    // the menu, and anything higher takes the else branch.
                    if (pocetChyb <= 3) { // jen první tři spuštění jsou povolena pro opravení času.

                        // Overwriting the stored time with the current clock makes the next launch
                        // compare against the corrected time rather than the later stored one.
                        databaze.vlozeniPoslednihoSpusteni(System.currentTimeMillis()); //Znovu nahraju poslední spuštění aby se to počítalo dal

                        setContentView(R.layout.activity_menu_tupozrakost);
                        kontrolaLicence();
                        return;

                    } else { // více než 3 chyby
                        // After smaz, the agreement is written again, so the user is not asked
                        // again. Execution then continues to the device check and the activation
                        // layout.
                        databaze.smaz();
                        databaze.souhlasilSPodminkami();
                    }

                } else {//velký posun systémového času -----------------------------------------------------------------------
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage(R.string.posun_casu_velky);
                    builder.setCancelable(false);
                    builder.setPositiveButton(R.string.rozumim, null);
                    AlertDialog alert11 = builder.create();
                    alert11.show();

                    // Unlike the small-shift branch, agreement is not re-recorded here, and
                    // execution falls through to the activation layout.
                    databaze.smaz();

                }
            } else { //standardní situace

                // Storing this launch time lets the next start detect the clock moving backwards.
                databaze.vlozeniPoslednihoSpusteni(System.currentTimeMillis());
                setContentView(R.layout.activity_menu_tupozrakost);
                // Runs on every normal launch, but it contacts the server only when the installed
                // version code has risen.
                checkUpdate();
                long lastUpdate = preferences.getLong("lastUpdateCheck",0);
                // The timestamp is saved before the check starts. Example: with no stored value,
                // lastUpdate is 0, so the first launch always checks and the next check comes a
                // week later.
                if (System.currentTimeMillis() > lastUpdate + 604800000L){ //pokud uběhlo 1 týden
                    preferences.edit().putLong("lastUpdateCheck",System.currentTimeMillis()).apply();
                    new UpdateApp(this){
                        @Override
                        public void webVersion(int version, boolean haveUpdate) {
                            showNotification();
                        }
                    };
                }
                // May open DimensionActivity on top of the menu if the display has not been
                // calibrated yet.
                checkDimensions();
                kontrolaLicence();
                return;
            }

        } else if (licenceValue == -1) {
            //pokus o ověření licence zda licence je stále valizní.
            ApiConnection akce = new ApiConnection(this) {
                @Override
                protected void onPostExecute(ApiObject result) {
                    if (!result.error) {
                        if (result.password != null) {

                            long currentTime = System.currentTimeMillis();
                            // differentTime is the device clock minus the server clock, so
                            // currentTimeMillis() minus differentTime estimates the server's time.
                            // Example: device 10:00 and server_time 09:50 give 10 minutes, and the
                            // expiry is tested against roughly 09:50.
                            long differentTime = currentTime - result.server_time;
                            long expirace = Stat.parseTimeToLong(result.expiration);
                            if (System.currentTimeMillis() - differentTime > expirace) { //skončila licence
                                licenseExp();
                            } else {
                                // Stores the new password, expiry, clock offset, server time and
                                // licence type before showing the menu.
                                databaze.updateLicenceStats(result.password, expirace, differentTime, result.server_time, result.license_type);
                                setContentView(R.layout.activity_menu_tupozrakost);
                                kontrolaLicence();


                            }
                        } else { // server nevrátil heslo
                            licenseExp();
                        }
                    } else { // chyba při ověření licence
                        licenseExp();
                    }
                }
            };
            // The request is asynchronous, so onCreate carries on at once to the device check and
            // the activation layout. A successful callback later replaces that layout with the
            // menu.
            akce.executeLicenceInfo(databaze.getPass());
        }

        zkontrolujZarizeni();


        setContentView(R.layout.activity_main);

    }

    /**
     * Porovná aktuální verzi aplikace s verzí uloženou v preferencích, pokud je vyšší volá metodu doOnUpgrade().
     */
    private void checkUpdate() {
        int versionCode = -1;
        try {
            // A NameNotFoundException is logged, and no version comparison or upgrade runs.
            versionCode = getPackageManager().getPackageInfo("cz.evsalin.anna2", 0).versionCode;

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

            int lastVersionCode = prefs.getInt("versionCode", 0);

            // The new code is stored before doOnUpgrade runs, so the server is asked once per
            // version. On a first install the stored value is 0, so any positive version code
            // triggers it.
            if (versionCode > lastVersionCode) {
                prefs.edit().putInt("versionCode", versionCode).apply(); //Uložíme do prefs aktuální verzi
                doOnUpgrade();
            }


        } catch (PackageManager.NameNotFoundException e) {
            //neznámý error
            Log.e("MenuTupozrakostActivity", e.toString());
        }

    }

    /**
     * Vytvoří asynch task s voláním na server pro získání aktuálních informací o licenci a podle toho updatuje lokální DB
     */
    private void doOnUpgrade() {

        ApiConnection apiConnection = new ApiConnection(this) {

            @Override
            protected void onPostExecute(ApiObject result) {
                if (result != null) {
                    if (!result.error) {
                        long currentTime = System.currentTimeMillis();
                        long differentTime = currentTime - result.server_time;
                        long expirace = Stat.parseTimeToLong(result.expiration);

                        int licenceTypeLocal = databaze.licenseType();

                        // Only a change to type 1 reported by the server is taken over; in every
                        // other case the local type is written back. Example: local 2 and server 1
                        // stores 1, while local 1 and server 2 keeps 1.
                        if (licenceTypeLocal != 1 && result.license_type == 1) {

                            //Ulož do databaze informaci o změně level
                            databaze.updateLicenceStats(result.password, expirace, differentTime, result.server_time, result.license_type);

                            // The level is read back from the database after the update, so the
                            // preference matches what was stored.
                            PreferenceManager.getDefaultSharedPreferences(MenuTupozrakostActivity.this).edit().
                                    putInt("userAutorizationLvl", databaze.licenseType()).apply();

                        } else
                            databaze.updateLicenceStats(result.password, expirace, differentTime, result.server_time, licenceTypeLocal);
                    } else
                        Log.e("ApiConnection", result.errorMessage);
                }
            }
        };
        //Spusť asynchronní dotaz
        apiConnection.executeLicenceInfo(databaze.getPass());
    }

    /**
     * Vygeneruje uživateli informaci o skončení platnosti licence pokud je již neplatné.
     */
    private void licenseExp() {
        // The button has no listener and the activity is not finished, so the screen already shown
        // stays in place.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.vyprsela_licence);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.rozumim, null);
        AlertDialog alert11 = builder.create();
        alert11.show();
    }

    /**
     * Zjistí mac adresu zařízení ke kterou pak použije pro ověření licence
     *
     * @return MAC adresa zařízení
     */
    private String getMacAddress() {
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        return wifiInfo.getMacAddress();
    }

    /**
     * Kontroluje zda proběhla kalibrace DPI pro správné zobrazení obrázků.
     */
    private void checkDimensions() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // -1 is the default returned when no densityAvg has been saved, meaning calibration has
        // not happened yet.
        float aVgDp = prefs.getFloat("densityAvg", -1);
        if (aVgDp == -1) {
            Intent intent = new Intent(this, DimensionActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Pokud uživatel nesouhlasil zobrazí dialog který ho vyzve k souhlasu
     */
    public void kontrolaLicence() {

        // Requested on every call. onRequestPermissionsResult has an empty body, so the outcome is
        // not acted on in this class.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 123);


        if (!licence) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.souhlasim_s_licenci);
            builder.setCancelable(false);
            // The dialog's custom view is this button. It opens LicencniUjednani on top without
            // dismissing the non-cancelable dialog.
            Button button = new Button(this);
            button.setText(R.string.licencni_ujednani);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent prohlizec = new Intent(MenuTupozrakostActivity.this, LicencniUjednani.class);

                    MenuTupozrakostActivity.this.startActivity(prohlizec);
                }
            });

            builder.setView(button);

            builder.setPositiveButton(R.string.souhlasim, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Agreement is stored only in the database. The licence field keeps its old
                    // value for this run.
                    databaze.souhlasilSPodminkami();

                }
            });
            builder.setNegativeButton(R.string.nesouhlasim, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Declining closes the menu activity.
                    finish();

                }
            });
            AlertDialog alert11 = builder.create();
            alert11.show();
        }
    }

    /**
     * Metoda pro ochranu programu před nekompatibilnimi zařízeními.
     */
    public void zkontrolujZarizeni() {
        //Kontrola velikosti tabletu
        DisplayMetrics metrics = new DisplayMetrics();

        WindowManager wm = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getRealMetrics(metrics);

        // Physical size in inches from the measured xdpi and ydpi; the next pair uses the rounded
        // density bucket instead.
        float width = metrics.widthPixels / metrics.xdpi;
        float height = metrics.heightPixels / metrics.ydpi;

        float realDensityWidth = (float) metrics.widthPixels / metrics.densityDpi;
        float realDensityHeight = (float) metrics.heightPixels / metrics.densityDpi;
        //detekuj dimenze podle realné density
        double sizeDensity = Math.sqrt(Math.pow(realDensityWidth, 2) + Math.pow(realDensityHeight, 2));
        double sizeXdpi = Math.sqrt(Math.pow(width, 2) + Math.pow(height, 2));

        // The device is blocked only when both diagonal estimates are under 6.5 inches. Example:
        // 1280x800 at about 213 dpi gives about 6.01 by 3.76 inches, a diagonal of about 7.09, so
        // it passes.
        if ((sizeXdpi < 6.5) && (sizeDensity < 6.5)) { // Velikost pod 6,5 "

            neaktivovat = true;
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            String text = this.getString(R.string.mala_uhlopricka);
            // The unrounded diagonal from xdpi is appended directly after the message text.
            builder.setMessage(text + sizeXdpi + "\".");
            builder.setCancelable(false);

            builder.setPositiveButton(R.string.rozumim, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            AlertDialog alert11 = builder.create();
            alert11.show();
        }
        // Both dimensions must be small to block. Example: 480x800 passes because its height of
        // 800 is not under 599. This check is independent of the size check, so both dialogs can
        // appear.
        if (metrics.widthPixels < 799 && metrics.heightPixels < 599) { // pokud je menší rozlišení než 800*600
            neaktivovat = true;
            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            builder.setMessage(R.string.male_rozliseni);
            builder.setCancelable(false);

            builder.setPositiveButton(R.string.rozumim, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            AlertDialog alert11 = builder.create();
            alert11.show();

        }
    }

    /**
     * Slouží k ověření získaného kódu k aktivaci licence
     */
    public void onButtonPotvrditClick(View view) {
        if (!neaktivovat) {
            // Without a network connection only a cancelable dialog appears, and nothing is sent.
            if (Stat.isConnectedToNetwork(this)) {
                TextView textView = (TextView) findViewById(R.id.zadaneHeslo);
                String heslo = textView.getText().toString();


                ApiConnection postovac = new ApiConnection(this) {
                    @Override
                    protected void onPostExecute(ApiObject result) {

                        if (!result.error) {
                            if (result.password != null) {

                                //aktivuj aplikaci
                                long currentTime = System.currentTimeMillis();
                                long differentTime = currentTime - result.server_time;
                                long expirace = Stat.parseTimeToLong(result.expiration);
                                // Uses the same server-clock expiry test as onCreate. An expired
                                // code gets the same toast as an invalid one.
                                if (System.currentTimeMillis() - differentTime > expirace) { // zkontroluj zda licence platí.
                                    Toast.makeText(MenuTupozrakostActivity.this, R.string.neplatny_kod, Toast.LENGTH_SHORT).show();
                                } else {
                                    // The keyboard is hidden through the window token of whichever
                                    // view currently has focus.
                                    View view = getCurrentFocus(); // skrytí klávesnice
                                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                    imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                                    //uloží do db časy je v mili sec.
                                    databaze.vlozeniRegistracnichUdaju(result.password, expirace, differentTime, result.server_time, result.license_type);
                                    // Saves the authorisation level read back from the database
                                    // after registration, as doOnUpgrade does.
                                    PreferenceManager.getDefaultSharedPreferences(MenuTupozrakostActivity.this).edit().
                                            putInt("userAutorizationLvl", databaze.licenseType()).apply(); // ulož do prefs úroveň autorizace

                                    // After activation the menu layout replaces the activation
                                    // screen, then calibration and the agreement prompt follow.
                                    setContentView(R.layout.activity_menu_tupozrakost);
                                    checkDimensions();
                                    kontrolaLicence();


                                }


                            } else {
                                //neplatné heslo
                                Toast.makeText(MenuTupozrakostActivity.this, R.string.neplatny_kod, Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(MenuTupozrakostActivity.this, "Nastala chyba při ověřování license zkuste to znovu", Toast.LENGTH_SHORT).show();
                        }

                    }
                };
                // The entered code is sent together with the device ANDROID_ID and the Wi-Fi MAC
                // address from getMacAddress.
                String id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
                postovac.executeLicenceActivation(id, getMacAddress(), heslo);

            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(R.string.internet_need);
                builder.setCancelable(true);
                AlertDialog alert11 = builder.create();
                alert11.show();
            }
        }


    }

    /**
     * Oznámí uživateli chybu databáze a po potvrzení ukončí aktivitu. **/
    private void ukonciShlaskou(Exception e) {


        // The dialog cannot be cancelled, so its only button, which finishes the activity, is the
        // only way out.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.chyba_databaze);
        Log.e("MenuDisaidActitvity", e.getMessage());
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.rozumim, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        AlertDialog alert11 = builder.create();
        alert11.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    /**
     * Spouští menu omalovánek
     */
    public void startOmalovanky(View view) {
        Intent intent = new Intent(this, ClasicDrowingMenuActivity.class);
        startActivity(intent);
    }

    /**
     * Spouští menu her.
     */
    public void startGames(View view) {
        Intent intent = new Intent(this, GameMenuActivity.class);
        startActivity(intent);
    }

    /**
     * Spouští aktivitu statistiky
     */
    public void startStatistika(View view) {
        Intent intent = new Intent(this, TupozrakostStatisticActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resets the timer held by App every time the menu returns to the foreground.
        App.getTimer().clearT();
    }
}
