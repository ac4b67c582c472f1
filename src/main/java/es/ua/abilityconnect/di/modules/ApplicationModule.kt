/*
 * Supplies app-wide objects taken from the application instance: the application itself as a
 * Context, its PackageManager and its default SharedPreferences.
 */
package es.ua.abilityconnect.di.modules

import android.content.Context
import android.preference.PreferenceManager

import dagger.Module
import dagger.Provides

import es.ua.abilityconnect.di.DaggerToApplication

import javax.inject.Singleton

@Module
class ApplicationModule(private val daggerToApplication: DaggerToApplication) {


    @Singleton
    @Provides
    internal fun providesContext(): Context = daggerToApplication

    @Singleton
    @Provides
    internal fun providesPackageManager() = daggerToApplication.packageManager

    @Singleton
    @Provides
    internal fun providesPreferenceManager() = PreferenceManager.getDefaultSharedPreferences(daggerToApplication)

}
