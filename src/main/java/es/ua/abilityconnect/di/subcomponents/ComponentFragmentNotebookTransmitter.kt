/*
 * Injects the transmitter fragment using ModuleFragmentNotebookTransmitter; this subcomponent
 * carries no scope annotation.
 */
package es.ua.abilityconnect.di.subcomponents

import dagger.Subcomponent

import es.ua.abilityconnect.di.modules.ModuleFragmentNotebookTransmitter
import es.ua.abilityconnect.view.fragments.FragmentTransmitter

@Subcomponent(modules = [ModuleFragmentNotebookTransmitter::class])
interface ComponentFragmentNotebookTransmitter {

    fun inject(fragment: FragmentTransmitter)

}
