/*
 * Shows the question screen by inflating its layout when created, with no other state or
 * behaviour.
 */
package es.ua.abilityconnect.view.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import es.ua.abilityconnect.R;

public class ActivityQuestion extends AppCompatActivity{


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_question);
    }

}
