/*
 * Builds the graph that injects a speech-recognizer presenter. The context, view and presenter
 * arrive through the constructor and are returned unchanged, while the handler is assembled from
 * them.
 */
package es.ua.abilityconnect.di.modules

import android.content.Context
import android.os.Handler

import dagger.Module
import dagger.Provides

import es.ua.abilityconnect.model.handlers.HSpeechRecognizerPresenter
import es.ua.abilityconnect.presenter.interfaces.IPresenterSpeechRecognizer
import es.ua.abilityconnect.view.interfaces.ISpeechRecognizerView

import java.lang.ref.WeakReference

@Module
class ModuleSpeechRecognizerPresenter(val context: Context, val view: ISpeechRecognizerView, val presenterSpeechRecognizer: IPresenterSpeechRecognizer) {

    @Provides
    fun providesContext(): Context = context

    @Provides
    fun providesISpeechRecognizerActivity(): ISpeechRecognizerView = view

    @Provides
    fun providesISpeechRecognizerPresenter(): IPresenterSpeechRecognizer = presenterSpeechRecognizer

    /**
     * Unscoped, so each request builds a new handler; the view and presenter are passed to it only
     * as weak references.
     */
    @Provides
    fun providesHandler(): Handler = HSpeechRecognizerPresenter(context, WeakReference(view), WeakReference(presenterSpeechRecognizer))

}
