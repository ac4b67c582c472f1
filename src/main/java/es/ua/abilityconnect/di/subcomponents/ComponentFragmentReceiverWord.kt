/*
 * Injects the word fragment from ModuleFragmentReceiverWord, whose presenter is the same
 * PresenterFragmentReceiver class the receiver fragment uses.
 */
package es.ua.abilityconnect.di.subcomponents

import dagger.Subcomponent

import es.ua.abilityconnect.di.modules.ModuleFragmentReceiverWord
import es.ua.abilityconnect.view.fragments.FragmentReceiverWord

@Subcomponent(modules = [ModuleFragmentReceiverWord::class])
interface ComponentFragmentReceiverWord {

    fun inject(fragment: FragmentReceiverWord)

}
