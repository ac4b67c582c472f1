/*
 * Binds the archive notebook screen: its context, its view and a presenter for that view, all
 * fixed when the module is built.
 */
package es.ua.abilityconnect.di.modules

import android.content.Context

import dagger.Module
import dagger.Provides

import es.ua.abilityconnect.presenter.interfaces.IPresenterArchiveNotebook
import es.ua.abilityconnect.presenter.presenter.PresenterArchiveNotebook
import es.ua.abilityconnect.view.interfaces.activities.IActivityArchiveNotebook

import java.lang.ref.WeakReference

import javax.inject.Singleton

@Module
class ModuleActivityArchiveNotebook(
        val context: Context,
        val view: IActivityArchiveNotebook) {

    /**
     * Created once per module instance, so every provide call returns this same presenter. The
     * presenter holds the view only weakly.
     */
    val presenterActivity: IPresenterArchiveNotebook = PresenterArchiveNotebook(context, WeakReference(view))

    @Singleton
    @Provides
    fun providesIActivityArchiveNotebook(): IActivityArchiveNotebook = view

    @Singleton
    @Provides
    fun providesContext(): Context = context

    @Singleton
    @Provides
    fun providesIPresenterArchiveNotebook(): IPresenterArchiveNotebook = presenterActivity

}
