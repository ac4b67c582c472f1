/*
 * Provides the sessions view, its context and a PresenterSessions created at module construction,
 * so one module instance always returns the same presenter.
 */
package es.ua.abilityconnect.di.modules

import android.content.Context

import dagger.Module
import dagger.Provides

import es.ua.abilityconnect.presenter.interfaces.IPresenterSessions
import es.ua.abilityconnect.presenter.presenter.PresenterSessions
import es.ua.abilityconnect.view.interfaces.fragments.IFragmentSessions

import java.lang.ref.WeakReference

@Module
class ModuleFragmentSessions(val context: Context, val view: IFragmentSessions) {

    /**
     * The view is wrapped in a WeakReference before it reaches the presenter.
     */
    val presenter: IPresenterSessions = PresenterSessions(context, WeakReference(view))

    @Provides
    fun providesContext(): Context = context

    @Provides
    fun providesIFragmentSessions(): IFragmentSessions = view

    @Provides
    fun providesIPresenterSessions(): IPresenterSessions = presenter

}
