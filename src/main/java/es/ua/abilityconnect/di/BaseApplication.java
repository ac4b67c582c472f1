package es.ua.abilityconnect.di;

import android.support.v7.app.AppCompatActivity;

import es.ua.abilityconnect.di.components.ApplicationComponent;

/**
 * Base of the activities that inject through Dagger: gives them the application's component.
 */
public abstract class BaseApplication extends AppCompatActivity {

    public ApplicationComponent getApplicationComponent() {
        return ((DaggerToApplication) getApplication()).getComponent();
    }
}
