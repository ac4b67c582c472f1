/*
 * Builds the app's root dependency graph around the application object and injects into it when
 * the app starts.
 */
package es.ua.abilityconnect.di

import android.app.Application

import es.ua.abilityconnect.di.components.ApplicationComponent
import es.ua.abilityconnect.di.components.DaggerApplicationComponent
import es.ua.abilityconnect.di.modules.ApplicationModule

class DaggerToApplication : Application() {

    /**
     * Built on first read, which onCreate triggers.
     */
    val component: ApplicationComponent by lazy {
        DaggerApplicationComponent.builder()
                .applicationModule(ApplicationModule(this))
                .build()
    }

    override fun onCreate() {
        super.onCreate()
        component.inject(this)
    }
}
