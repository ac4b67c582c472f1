/*
 * Shows the terms screen only until the user accepts it. Once user preferences hold the acceptance
 * flag, onCreate goes straight to ActivityMain and finishes. The toolbar menu offers two actions.
 * Accept stores the flag and opens the main activity. Cancel shows a message and closes the screen
 * without storing anything, so the terms appear again on the next launch.
 */
package es.ua.abilityconnect.view.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import es.ua.abilityconnect.R;
import es.ua.abilityconnect.model.utils.UserPreferences;

public class ActivityTerms extends AppCompatActivity {

    private Toolbar toolbar = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terminos);
        // The check runs after setContentView, so the layout is inflated even when the screen
        // forwards at once. finish() takes this screen off the back stack, so Back from the main
        // activity does not return here.
        if(UserPreferences.Companion.isTermsReaded(getApplicationContext())){
            Intent intent = new Intent(ActivityTerms.this, ActivityMain.class);
            startActivity(intent);
            finish();
        }else{
            // The toolbar is set up only on the path where the terms screen stays visible.
            toolbar = (Toolbar) findViewById(R.id.toolbar_terminos);
            toolbar.setTitleTextColor(Color.WHITE);
            setSupportActionBar(toolbar);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_terminos, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.aceptar_terminos:
                // The flag is written before the main activity starts, so every later launch of
                // this screen forwards at once.
                UserPreferences.Companion.setTermsReaded(getApplicationContext(), true);
                Intent intent = new Intent(ActivityTerms.this, ActivityMain.class);
                startActivity(intent);
                finish();
                return true;
            case R.id.cancelar_terminos:
                String text = this.getString(R.string.necessary_accept_terms);
                Toast toast = Toast.makeText(this, text, Toast.LENGTH_SHORT);
                toast.show();
                // The flag stays unset here, so only the message is shown before the screen
                // closes.
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
