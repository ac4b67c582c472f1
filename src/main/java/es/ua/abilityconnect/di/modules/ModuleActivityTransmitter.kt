/*
 * Binds the transmitter activity: its context, its view and a PresenterActivityTransmitter built
 * once in the constructor, so each provide call returns that same presenter.
 */
package es.ua.abilityconnect.di.modules

import android.content.Context

import dagger.Module
import dagger.Provides

import es.ua.abilityconnect.presenter.interfaces.IPresenterActivityTransmitter
import es.ua.abilityconnect.presenter.presenter.PresenterActivityTransmitter
import es.ua.abilityconnect.view.interfaces.activities.IActivityTransmitter

import java.lang.ref.WeakReference

import javax.inject.Singleton

@Module
class ModuleActivityTransmitter(
        val context: Context,
        val view: IActivityTransmitter) {

    /**
     * Wrapping the view in a WeakReference lets the activity be collected even while this
     * presenter is still referenced.
     */
    val presenterActivity: IPresenterActivityTransmitter = PresenterActivityTransmitter(context, WeakReference(view))

    @Singleton
    @Provides
    fun providesIActivityTransmitter(): IActivityTransmitter = view

    @Singleton
    @Provides
    fun providesContext(): Context = context

    @Singleton
    @Provides
    fun providesIPresenterTransmitter(): IPresenterActivityTransmitter = presenterActivity

}
