/*
 * Shows the menu of six games and starts GameActivity with the chosen Game as the "game" extra.
 * onCreate clears CAMLastSize, copies CAMSize into the static Stat.sizeOfBackground, wires the
 * tiles through initGameMenu and starts building a background bitmap with SachovniceBilder.
 * setComponent points the shared fields relativeLayout, info, image and text at one included tile,
 * so each tile's setup must come right after its own setComponent call. Closing the settings
 * dialog rebuilds the bitmap. onResume clears the timeElapsed total that GameActivity keeps when
 * the database reports license type 1.
 */
package cz.evsalin.anna2.tupozrakost.games;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import cz.evsalin.anna2.InfoDialog;
import cz.evsalin.anna2.R;
import cz.evsalin.anna2.tridy.Databaze;
import cz.evsalin.anna2.tridy.ProperBoolean;
import cz.evsalin.anna2.tridy.SachovniceBilder;
import cz.evsalin.anna2.tridy.Stat;
import cz.evsalin.anna2.tupozrakost.DialogSetings;

public class GameMenuActivity extends AppCompatActivity {
    private SachovniceBilder sb;
    /**
     * The same object is handed to every new SachovniceBilder and set to false just before that
     * builder runs.
     */
    ProperBoolean isDone=new ProperBoolean();
    /**
     * These four fields refer to whichever tile setComponent found last; after initGameMenu they
     * hold the meteory tile's views.
     */
    View relativeLayout=null;
    private ImageButton info=null;
    private ImageView image=null;
    private TextView text=null;
    private SharedPreferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The full-screen flag is added before super.onCreate and setContentView, so the window
        // has it before any content is laid out.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_menu);
        preferences=PreferenceManager.getDefaultSharedPreferences(this);
        // Removed each time the menu is created, so any later reader finds the key absent.
        preferences.edit().remove("CAMLastSize").apply();
        // A static field read outside this class; it is 0 when CAMSize has never been stored.
        Stat.sizeOfBackground=preferences.getInt("CAMSize",0);
        initGameMenu();
        createBitmap();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_game_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The action_info item opens the settings dialog, not an info dialog; its close listener
        // rebuilds the bitmap so changed settings take effect.
        if (id == R.id.action_info) {
            DialogSetings ds=new DialogSetings();
            ds.setCloseListener(new DialogSetings.CloseListener() {
                @Override
                public void onDismis() {
                    createBitmap();
                }
            });
            ds.show(getSupportFragmentManager(),"setings");
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Cancels any builder still running before starting a new one, so opening and closing settings
     * several times leaves only the latest task.
     */
    private void createBitmap(){
        if(sb!=null)
            sb.cancel(true);
        sb=new SachovniceBilder(getApplication(),isDone);
        // Reset after the builder is created but before execute, so the task starts with the flag
        // at false.
        isDone.b=false;
        sb.execute();
    }

    /**
     * Each of the six blocks below follows one pattern: select a tile, set its label, background
     * and icon, attach a help dialog, and attach a launch of GameActivity with one Game constant.
     */
    private void initGameMenu() {
        /**
         * Hra bludiště.
         */
        setComponent(findViewById(R.id.includeBludiste));
        text.setText(R.string.bludiste);
        relativeLayout.setBackgroundResource(R.drawable.patern_window_background1);
        image.setImageResource(R.drawable.ic_bludiste);
        // The listener is attached to this tile's own button object, so later setComponent calls
        // do not move it to another tile.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InfoDialog infoDialog=new InfoDialog();
                Bundle bundle=new Bundle();
                bundle.putString("info",getString(R.string.info_bludiste));
                infoDialog.setArguments(bundle);
                // Every help dialog passes its text under the "info" argument key and uses the
                // same fragment tag.
                infoDialog.show(getSupportFragmentManager(),"protahovani");
            }
        });
        relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // No level extra is added, so GameActivity falls back to its default of 0 and each
                // game starts from the first level.
                Intent intent=new Intent(getApplicationContext(), GameActivity.class);
                intent.putExtra("game",Game.BLUDISTE);
                startActivity(intent);
            }
        });
        /**
         *  Malování
         */
        setComponent(findViewById(R.id.includeMalovani));
        text.setText(R.string.omalovanky);
        relativeLayout.setBackgroundResource(R.drawable.patern_window_background2);
        image.setImageResource(R.drawable.ic_malovani);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InfoDialog infoDialog=new InfoDialog();
                Bundle bundle=new Bundle();
                bundle.putString("info",getString(R.string.info_malovani));
                infoDialog.setArguments(bundle);
                infoDialog.show(getSupportFragmentManager(),"protahovani");
            }
        });
        relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(getApplicationContext(), GameActivity.class);
                // The painting tile launches Game.TABLET.
                intent.putExtra("game",Game.TABLET);
                startActivity(intent);
            }
        });
        /**
         *  Hra had
         */
        setComponent(findViewById(R.id.includeHad));
        text.setText(R.string.had);
        relativeLayout.setBackgroundResource(R.drawable.patern_window_background3);
        image.setImageResource(R.drawable.ic_had);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InfoDialog infoDialog=new InfoDialog();
                Bundle bundle=new Bundle();
                bundle.putString("info",getString(R.string.info_had));
                infoDialog.setArguments(bundle);
                infoDialog.show(getSupportFragmentManager(),"protahovani");
            }
        });
        relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(getApplicationContext(), GameActivity.class);
                intent.putExtra("game",Game.HAD);
                startActivity(intent);
            }
        });
        /**
         * Hra odstrkování
         */
        setComponent(findViewById(R.id.includeOdstrkovani));
        text.setText(R.string.odstrkovani);
        relativeLayout.setBackgroundResource(R.drawable.patern_window_background4);
        image.setImageResource(R.drawable.ic_odstrkavani);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InfoDialog infoDialog=new InfoDialog();
                Bundle bundle=new Bundle();
                bundle.putString("info",getString(R.string.info_odstrkavani));
                infoDialog.setArguments(bundle);
                infoDialog.show(getSupportFragmentManager(),"protahovani");
            }
        });
        relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(getApplicationContext(), GameActivity.class);
                // The odstrkovani tile launches Game.ODSTRKOVANI_METEORU, while the meteory tile
                // below uses METEORY_PADAJICI.
                intent.putExtra("game",Game.ODSTRKOVANI_METEORU);
                startActivity(intent);
            }
        });
        /**
         * Hra protahovaní
         */
        setComponent(findViewById(R.id.includeProtahovani));
        text.setText(R.string.protahovani);
        relativeLayout.setBackgroundResource(R.drawable.patern_window_background5);
        image.setImageResource(R.drawable.ic_protahovani);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InfoDialog infoDialog=new InfoDialog();
                Bundle bundle=new Bundle();
                bundle.putString("info",getString(R.string.info_protahovani));
                infoDialog.setArguments(bundle);
                infoDialog.show(getSupportFragmentManager(),"protahovani");
            }
        });
        relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(getApplicationContext(), GameActivity.class);
                intent.putExtra("game",Game.PROTAHOVANI);
                startActivity(intent);
            }
        });
        /**
         * Hra meteory
         */

        setComponent(findViewById(R.id.includeMeteory));
        text.setText(R.string.meteory);
        relativeLayout.setBackgroundResource(R.drawable.patern_window_background6);
        image.setImageResource(R.drawable.ic_meteor);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InfoDialog infoDialog=new InfoDialog();
                Bundle bundle=new Bundle();
                bundle.putString("info",getString(R.string.info_meteory));
                infoDialog.setArguments(bundle);
                infoDialog.show(getSupportFragmentManager(),"protahovani");
            }
        });
        relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(getApplicationContext(), GameActivity.class);
                intent.putExtra("game",Game.METEORY_PADAJICI);
                startActivity(intent);
            }
        });

    }

    /**
     * Every included tile uses the same child IDs, so searching inside the given view, not the
     * whole activity, picks that tile's children.
     */
    private void setComponent(View view) {
        relativeLayout=view.findViewById(R.id.relativeLayout);
        info=view.findViewById(R.id.imageButtonGameHelp);
        image=view.findViewById(R.id.imageViewGame);
        text=view.findViewById(R.id.textViewGameName);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Databaze db=new Databaze(this);
        // licenseType returns a boxed number, which intValue unboxes for the comparison.
        int licenseType=db.licenseType().intValue();
        // Only license type 1 clears the total, and apply updates the in-memory preferences at
        // once, so the next GameActivity onCreate reads 0 for timeElapsed.
        if(licenseType==1)
            PreferenceManager.getDefaultSharedPreferences(this).edit().remove("timeElapsed").apply();

    }

    /**
     * Passed between activities as a Serializable extra and read back by GameActivity with
     * getSerializableExtra("game").
     */
    public enum Game {BLUDISTE, HAD,PROTAHOVANI,TABLET,METEORY_PADAJICI,ODSTRKOVANI_METEORU}
}
