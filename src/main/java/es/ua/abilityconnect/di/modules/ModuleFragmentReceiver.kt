/*
 * Hands the receiver fragment, its context and one presenter to a Dagger graph. The presenter is
 * built when the module is constructed, so every injection from one module instance receives that
 * same object.
 */
package es.ua.abilityconnect.di.modules

import android.content.Context

import dagger.Module
import dagger.Provides

import es.ua.abilityconnect.presenter.interfaces.IPresenterFragmentReceiver
import es.ua.abilityconnect.presenter.presenter.PresenterFragmentReceiver
import es.ua.abilityconnect.view.fragments.FragmentReceiver
import es.ua.abilityconnect.view.interfaces.fragments.IFragmentReceiver

import java.lang.ref.WeakReference

@Module
class ModuleFragmentReceiver(val context: Context, val view: FragmentReceiver) {

    /**
     * The fragment reaches the presenter only as a WeakReference, so this reference does not keep
     * it alive.
     */
    val presenter: IPresenterFragmentReceiver = PresenterFragmentReceiver(context, WeakReference(view))

    @Provides
    fun providesContext(): Context = context

    @Provides
    fun providesIFragmentReceiver(): IFragmentReceiver = view

    @Provides
    fun providesIPresenterFragmentReceiver(): IPresenterFragmentReceiver = presenter

}
