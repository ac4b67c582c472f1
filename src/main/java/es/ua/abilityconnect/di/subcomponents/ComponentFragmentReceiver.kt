/*
 * Unscoped subcomponent that injects the receiver fragment, taking the fragment and its presenter
 * from a ModuleFragmentReceiver instance.
 */
package es.ua.abilityconnect.di.subcomponents

import dagger.Subcomponent

import es.ua.abilityconnect.di.modules.ModuleFragmentReceiver
import es.ua.abilityconnect.view.fragments.FragmentReceiver

@Subcomponent(modules = [ModuleFragmentReceiver::class])
interface ComponentFragmentReceiver {

    fun inject(fragment: FragmentReceiver)

}
