package es.ua.abilityconnect.view.activities;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import es.ua.abilityconnect.R;

/**
 * Screen to read the terms, opened from the onboarding and from the settings. Unlike ActivityTerms
 * it is not a gate: it has no accept or cancel items and stores nothing.
 */
public class ActivityTermsSettings extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terminos);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_terminos);
        toolbar.setTitleTextColor(Color.WHITE);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.close);
        getSupportActionBar().setTitle(getText(R.string.terminos));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * The slide-down transition is applied after super.finish() so it replaces the default exit
     * animation, for the close icon and the back key alike.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.stay, R.anim.slide_down);
    }
}
