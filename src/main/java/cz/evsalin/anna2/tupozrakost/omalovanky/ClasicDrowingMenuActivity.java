/*
 * Menu screen for the coloring mode. It finds the numbered SVG patterns among the raw resources,
 * shows each one as a checkable tile in a two-row grid, and starts ClasicDrowingActivity with the
 * chosen pattern names. Loading waits for the first layout pass, because tile size comes from the
 * grid's measured height. Opening the screen also clears the stored drawing time and last size,
 * reads the saved background size into Stat, and starts a SachovniceBilder task that is restarted
 * whenever the settings dialog closes. The selection list paternIndexes is filled and emptied only
 * by the tile checkboxes.
 */
package cz.evsalin.anna2.tupozrakost.omalovanky;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.gridlayout.widget.GridLayout;

import cz.evsalin.anna2.R;
import cz.evsalin.anna2.tridy.Databaze;
import cz.evsalin.anna2.tridy.ProperBoolean;
import cz.evsalin.anna2.tridy.SachovniceBilder;
import cz.evsalin.anna2.tridy.Stat;
import cz.evsalin.anna2.tupozrakost.DialogSetings;

import java.util.ArrayList;

public class ClasicDrowingMenuActivity extends AppCompatActivity {

    private Button startButton;
    private Button startButtonWithout;
    private ArrayList<String> paterns = new ArrayList<>();
    private ArrayList<String> paternIndexes = new ArrayList<>();
    private GridLayout paternsGridLayout;
    private SeekBar seekBarVelikost;
    private SharedPreferences preferences;
    private SachovniceBilder sb;
    private int[] menuPaternBackgrounds;
    private ProperBoolean isDone = new ProperBoolean();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clasic_drowing_menu);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // CAMLastSize is dropped and CAMSize is loaded into Stat.sizeOfBackground before any
        // drawing activity can be started from here.
        preferences.edit().remove("CAMLastSize").apply();
        Stat.sizeOfBackground = preferences.getInt("CAMSize", 0);

        // Six tile backgrounds, reused in order by tile index modulo six.
        menuPaternBackgrounds = new int[6];
        menuPaternBackgrounds[0] = R.drawable.patern_window_background1;
        menuPaternBackgrounds[1] = R.drawable.patern_window_background2;
        menuPaternBackgrounds[2] = R.drawable.patern_window_background3;
        menuPaternBackgrounds[3] = R.drawable.patern_window_background4;
        menuPaternBackgrounds[4] = R.drawable.patern_window_background5;
        menuPaternBackgrounds[5] = R.drawable.patern_window_background6;

                // The listener runs after a layout pass, by which time onCreate has assigned
                // paternsGridLayout and the grid has a real height for tile sizing.
                findViewById(R.id.scrollView).getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        paternsGridLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        nactiObrazce();
                    }
                });

                startButton = findViewById(R.id.startButton);
                startButtonWithout = findViewById(R.id.buttonWithoutPatern);

                // Custom Actionbar Title
                ActionBar actionBar = getSupportActionBar();
                if(actionBar != null) {
                    TextView t = new TextView(this);
                    FrameLayout.LayoutParams llp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                    t.setLayoutParams(llp);
                    t.setText(R.string.omalovanky);
                    t.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                    t.setTextSize(TypedValue.COMPLEX_UNIT_SP, 25f);
                    t.setTextColor(Color.WHITE);
                    t.setTypeface(null, Typeface.BOLD);
                    actionBar.setCustomView(t);
                    actionBar.setDisplayShowCustomEnabled(true);
                    actionBar.setDisplayShowTitleEnabled(false);
                }

                // Clears the running drawing-time total that ClasicDrowingActivity reads in its
                // onCreate, so each visit to this menu starts from zero.
                PreferenceManager.getDefaultSharedPreferences(this).edit().remove("timeElapsed").apply();

                paternsGridLayout = findViewById(R.id.gridLayoutPaterns);
                createBitmap();

                startButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        start();
                    }
                });
                startButtonWithout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        startWithoutPatern();
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Databaze db = new Databaze(this);
        // With license type 1 the total is also cleared on every return to this menu, not only on
        // first creation.
        if(db.licenseType().intValue() == 1) {
            PreferenceManager.getDefaultSharedPreferences(this).edit().remove("timeElapsed").apply();
        }
    }

    private void createBitmap(){
        // Any previous builder task is cancelled before a new one starts, and the shared isDone
        // flag handed to it is reset to false first.
        if(sb != null){
            sb.cancel(true);
        }

        sb = new SachovniceBilder(getApplication(), isDone);
        isDone.b = false;
        sb.execute();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_clasic_drowing_activity, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_info) {
            DialogSetings setings = new DialogSetings();
            setings.setCloseListener(new DialogSetings.CloseListener() {
                @Override
                public void onDismis() {
                    // Each close of the settings dialog restarts the bitmap task.
                    createBitmap();
                }
            });
            setings.show(getSupportFragmentManager(), "setings");

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public void start(){


            Intent startIntent = new Intent(getApplication(), ClasicDrowingActivity.class);
            // choicePaterns carries the checked pattern names in the order they were checked;
            // paterns carries every name found.
            startIntent.putExtra("choicePaterns", paternIndexes);
            startIntent.putExtra("paterns", paterns);
            startActivity(startIntent);
    }

    public void startWithoutPatern(){

        Intent startIntent = new Intent(getApplication(), ClasicDrowingActivity.class);
        startIntent.putExtra("choicePaterns", paternIndexes);
        startIntent.putExtra("paterns", paterns);
        // Same extras as start, plus withPatern set to false.
        startIntent.putExtra("withPatern", false);
        startActivity(startIntent);
    }

    void nactiObrazce(){

        paterns.clear();

        // Probes paterne0, paterne1 and so on until a name has no raw resource, so the files must
        // be numbered from 0 without gaps. With paterne0 to paterne4 present and paterne5 missing,
        // five patterns are found.
        int i=0;
        while(getResources().getIdentifier("paterne"+i,
                "raw", getApplicationContext().getPackageName()) != 0) {

            paterns.add("paterne"+i);
            i++;
        }

        insertPaternsToGrid();
    }

    private void insertPaternsToGrid(){

        // Tile size is half the grid height minus twice both paddings scaled by xdpi/160. For
        // example, height 800, paddings 8 and 4 and xdpi 320 give 400 - 12*2*2 = 352.
        int paternSize = (paternsGridLayout.getHeight()/2) - Math.round((getResources().getDimensionPixelOffset(R.dimen.patern_image_pading)+getResources().getDimensionPixelOffset(R.dimen.patern_image_frame_pading))*2*(getResources().getDisplayMetrics().xdpi/DisplayMetrics.DENSITY_DEFAULT));
        paternsGridLayout.removeAllViews();
        int pocetObrazku = paterns.size();
        // Columns are the count halved and rounded up: 5 patterns give 2 + 1 = 3 columns.
        int j = pocetObrazku/2;
        paternsGridLayout.setColumnCount(j+pocetObrazku%2);
        paternsGridLayout.setRowCount(2);

        LayoutInflater layoutInflater = getLayoutInflater();
        for (int i = 0;i<pocetObrazku;i++){

            FrameLayout fl = (FrameLayout)layoutInflater.inflate(R.layout.patern_window, null);
            FrameLayout paternBackground = fl.findViewById(R.id.frameLayoutPatern);
            paternBackground.setBackgroundResource(menuPaternBackgrounds[i % menuPaternBackgrounds.length]);
            ImageView image = fl.findViewById(R.id.imageViewPatern);

            CheckBox checkBox = fl.findViewById(R.id.checkBoxChoice);
            // Each tile renders the SVG text of paterne plus i at the computed size, so index i
            // matches the name found by nactiObrazce.
            image.setImageBitmap(Stat.prectiSvg(Stat.stringFromResourceRawSvg(getApplicationContext(), "paterne" + i), paternSize));
            // Tapping the image toggles the checkbox, which then updates the selection through its
            // own listener.
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    checkBox.setChecked(!checkBox.isChecked());
                }
            });

            final int finalI = i;
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    // Checking adds the pattern's name to paternIndexes; unchecking removes its
                    // first occurrence.
                    if (checkBox.isChecked()){
                        paternIndexes.add(paterns.get(finalI));
                    } else{
                        paternIndexes.remove(paterns.get(finalI));
                    }
                }
            });

            // Tiles fill column by column: index 0 goes to row 0 column 0, index 1 to row 1 column
            // 0, and index 2 to row 0 column 1. Weight 1 shares the free space evenly.
            GridLayout.Spec row = GridLayout.spec(i%2,1f);
            GridLayout.Spec col = GridLayout.spec(i/2,1f);
            GridLayout.LayoutParams glp = new GridLayout.LayoutParams(row, col);
            paternsGridLayout.addView(fl, glp);
        }

    }

}
