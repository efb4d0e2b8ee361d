package cz.evsalin.anna2;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import cz.evsalin.anna2.tupozrakost.UpdateApp;

/**
 * Informuje o nové verzi aplikace, otevřena z notifikace, kterou zruší.
 */
public class UpdateActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update);
        UpdateApp.cancelUpdateNotification(this);
    }
}
