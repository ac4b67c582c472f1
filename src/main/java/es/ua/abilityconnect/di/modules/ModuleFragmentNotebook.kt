/*
 * Binds the notebook fragment to its presenters. The notebook presenter is made once per module
 * instance, while the speech-recognizer presenter is made for each request. Both receive the same
 * fragment through a WeakReference.
 */
package es.ua.abilityconnect.di.modules

import android.content.Context

import dagger.Module
import dagger.Provides

import es.ua.abilityconnect.presenter.interfaces.IPresenterNotebook
import es.ua.abilityconnect.presenter.interfaces.IPresenterSpeechRecognizer
import es.ua.abilityconnect.presenter.presenter.PresenterNotebook
import es.ua.abilityconnect.presenter.presenter.PresenterSpeechRecognizer
import es.ua.abilityconnect.view.fragments.FragmentNotebook
import es.ua.abilityconnect.view.interfaces.fragments.IFragmentNotebook

import java.lang.ref.WeakReference

@Module
class ModuleFragmentNotebook(
        val context: Context,
        val view: FragmentNotebook) {

    /**
     * One presenter per module, kept for the module's lifetime.
     */
    val presenter: IPresenterNotebook = PresenterNotebook(context, WeakReference(view))

    /**
     * Hands out the concrete FragmentNotebook passed in under its interface type.
     */
    @Provides
    fun providesIFragmentNotebook(): IFragmentNotebook = view

    @Provides
    fun providesIPresenterNotebook(): IPresenterNotebook = presenter

    @Provides
    fun providesContext(): Context = context

    /**
     * Unscoped, so every injection builds a new PresenterSpeechRecognizer.
     */
    @Provides
    fun providesISpeechRecognizerPresenter(): IPresenterSpeechRecognizer =
            PresenterSpeechRecognizer(context, WeakReference(view))

}
