/*
 * Wires the word fragment the same way as the plain receiver fragment. It builds a
 * PresenterFragmentReceiver around the word fragment and exposes the fragment under
 * IFragmentReceiver, so both fragments use one presenter class and one view interface.
 */
package es.ua.abilityconnect.di.modules

import android.content.Context

import dagger.Module
import dagger.Provides

import es.ua.abilityconnect.presenter.interfaces.IPresenterFragmentReceiver
import es.ua.abilityconnect.presenter.presenter.PresenterFragmentReceiver
import es.ua.abilityconnect.view.fragments.FragmentReceiverWord
import es.ua.abilityconnect.view.interfaces.fragments.IFragmentReceiver

import java.lang.ref.WeakReference

@Module
class ModuleFragmentReceiverWord(val context: Context, val view: FragmentReceiverWord) {

    /**
     * Built once per module instance, with the fragment held weakly.
     */
    val presenter: IPresenterFragmentReceiver = PresenterFragmentReceiver(context, WeakReference(view))

    @Provides
    fun providesContext(): Context = context

    /**
     * Binds the word fragment under IFragmentReceiver.
     */
    @Provides
    fun providesIFragmentReceiverWord(): IFragmentReceiver = view

    @Provides
    fun providesIPresenterFragmentReceiver(): IPresenterFragmentReceiver = presenter

}
