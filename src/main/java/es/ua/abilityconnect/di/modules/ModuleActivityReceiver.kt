/*
 * Binds the receiver activity: its context, its view and a PresenterActivityReceiver built once in
 * the constructor and returned by every provide call.
 */
package es.ua.abilityconnect.di.modules

import android.content.Context

import dagger.Module
import dagger.Provides

import es.ua.abilityconnect.presenter.interfaces.IPresenterActivityReceiver
import es.ua.abilityconnect.presenter.presenter.PresenterActivityReceiver
import es.ua.abilityconnect.view.interfaces.activities.IActivityReceiver

import java.lang.ref.WeakReference

import javax.inject.Singleton

@Module
class ModuleActivityReceiver(
        val context: Context,
        val view: IActivityReceiver) {

    /**
     * The view is held weakly, so the presenter can outlive a destroyed activity without keeping
     * it in memory.
     */
    val presenterActivity: IPresenterActivityReceiver = PresenterActivityReceiver(context, WeakReference(view))

    @Singleton
    @Provides
    fun providesIActivityReceiver(): IActivityReceiver = view

    @Singleton
    @Provides
    fun providesContext(): Context = context

    @Singleton
    @Provides
    fun providesIPresenterReceiver(): IPresenterActivityReceiver = presenterActivity

}
