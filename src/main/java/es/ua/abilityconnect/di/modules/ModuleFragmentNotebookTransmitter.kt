/*
 * Binds the transmitter fragment to its presenters. A PresenterFragmentTransmitter is made once
 * per module instance, while a speech-recognizer presenter is made for each request. Both get the
 * same FragmentTransmitter through a WeakReference.
 */
package es.ua.abilityconnect.di.modules

import android.content.Context

import dagger.Module
import dagger.Provides

import es.ua.abilityconnect.presenter.interfaces.IPresenterFragmentTransmitter
import es.ua.abilityconnect.presenter.interfaces.IPresenterSpeechRecognizer
import es.ua.abilityconnect.presenter.presenter.PresenterFragmentTransmitter
import es.ua.abilityconnect.presenter.presenter.PresenterSpeechRecognizer
import es.ua.abilityconnect.view.fragments.FragmentTransmitter
import es.ua.abilityconnect.view.interfaces.fragments.IFragmentTransmitter

import java.lang.ref.WeakReference

@Module
class ModuleFragmentNotebookTransmitter(
        val context: Context,
        val view: FragmentTransmitter) {

    /**
     * Built with the module, so repeated injections share it.
     */
    val presenter: IPresenterFragmentTransmitter = PresenterFragmentTransmitter(context, WeakReference(view))

    /**
     * Hands out the FragmentTransmitter passed in as IFragmentTransmitter. The method name does
     * not change the bound type.
     */
    @Provides
    fun providesIFragmentNotebookTransmitter(): IFragmentTransmitter = view

    @Provides
    fun providesIPresenterNotebookTransmitter(): IPresenterFragmentTransmitter = presenter

    @Provides
    fun providesContext(): Context = context

    /**
     * Not cached: each request creates a new speech presenter.
     */
    @Provides
    fun providesIPresenterSpeechRecognizer(): IPresenterSpeechRecognizer =
            PresenterSpeechRecognizer(context, WeakReference(view))

}
