/*
 * Declares the root dependency graph, built from ApplicationModule alone, from which every screen
 * gets its own child component. A caller passes a screen module, which carries that screen's
 * context and view, to the matching plus overload and gets back the child component to inject
 * with. The application object must exist first, because ApplicationModule wraps it.
 */
package es.ua.abilityconnect.di.components

import dagger.Component

import es.ua.abilityconnect.di.DaggerToApplication
import es.ua.abilityconnect.di.modules.ApplicationModule
import es.ua.abilityconnect.di.modules.ModuleActivityArchiveNotebook
import es.ua.abilityconnect.di.modules.ModuleActivityMain
import es.ua.abilityconnect.di.modules.ModuleActivityReceiver
import es.ua.abilityconnect.di.modules.ModuleActivityTransmitter
import es.ua.abilityconnect.di.modules.ModuleFragmentArchive
import es.ua.abilityconnect.di.modules.ModuleFragmentNotebook
import es.ua.abilityconnect.di.modules.ModuleFragmentNotebookTransmitter
import es.ua.abilityconnect.di.modules.ModuleFragmentReceiver
import es.ua.abilityconnect.di.modules.ModuleFragmentReceiverWord
import es.ua.abilityconnect.di.modules.ModuleFragmentSessions
import es.ua.abilityconnect.di.modules.ModuleSpeechRecognizerPresenter
import es.ua.abilityconnect.di.subcomponents.ComponentActivityArchiveNotebook
import es.ua.abilityconnect.di.subcomponents.ComponentActivityMain
import es.ua.abilityconnect.di.subcomponents.ComponentActivityReceiver
import es.ua.abilityconnect.di.subcomponents.ComponentActivityTransmitter
import es.ua.abilityconnect.di.subcomponents.ComponentFragmentArchive
import es.ua.abilityconnect.di.subcomponents.ComponentFragmentNotebook
import es.ua.abilityconnect.di.subcomponents.ComponentFragmentNotebookTransmitter
import es.ua.abilityconnect.di.subcomponents.ComponentFragmentReceiver
import es.ua.abilityconnect.di.subcomponents.ComponentFragmentReceiverWord
import es.ua.abilityconnect.di.subcomponents.ComponentFragmentSessions
import es.ua.abilityconnect.di.subcomponents.ComponentSpeechRecognizerPresenter

@Component(modules = [ApplicationModule::class])
interface ApplicationComponent {
    /**
     * DaggerToApplication.onCreate calls this to fill the application's own injectable members.
     */
    fun inject(daggerToApplication: DaggerToApplication)

    /**
     * Each overload takes a different module type, so the argument alone picks which child
     * component is created. The operator modifier lets callers write component +
     * ModuleActivityMain(...) instead of naming a method. Each call needs a fresh module instance,
     * and the child component hands out the objects that instance holds.
     */
    operator fun plus(moduleActivityArchiveNotebook: ModuleActivityArchiveNotebook): ComponentActivityArchiveNotebook
    operator fun plus(moduleActivityMain: ModuleActivityMain): ComponentActivityMain
    operator fun plus(moduleActivityReceiver: ModuleActivityReceiver): ComponentActivityReceiver
    operator fun plus(moduleActivityTransmitter: ModuleActivityTransmitter): ComponentActivityTransmitter
    operator fun plus(moduleFragmentArchive: ModuleFragmentArchive): ComponentFragmentArchive
    operator fun plus(moduleFragmentNotebook: ModuleFragmentNotebook): ComponentFragmentNotebook
    operator fun plus(moduleFragmentNotebookTransmitter: ModuleFragmentNotebookTransmitter): ComponentFragmentNotebookTransmitter
    operator fun plus(moduleFragmentReceiver: ModuleFragmentReceiver): ComponentFragmentReceiver
    operator fun plus(moduleFragmentReceiverWord: ModuleFragmentReceiverWord): ComponentFragmentReceiverWord
    operator fun plus(moduleFragmentSessions: ModuleFragmentSessions): ComponentFragmentSessions
    operator fun plus(moduleSpeechRecognizerPresenter: ModuleSpeechRecognizerPresenter): ComponentSpeechRecognizerPresenter
}
