/*
 * Subcomponent whose injection target is PresenterSpeechRecognizer. Its @Inject members are filled
 * from the context, view, presenter and handler bindings of ModuleSpeechRecognizerPresenter.
 */
package es.ua.abilityconnect.di.subcomponents

import dagger.Subcomponent

import es.ua.abilityconnect.di.modules.ModuleSpeechRecognizerPresenter
import es.ua.abilityconnect.presenter.presenter.PresenterSpeechRecognizer

@Subcomponent(modules = [ModuleSpeechRecognizerPresenter::class])
interface ComponentSpeechRecognizerPresenter {

    /**
     * Injects into the presenter, not a view.
     */
    fun inject(presenter: PresenterSpeechRecognizer)

}
