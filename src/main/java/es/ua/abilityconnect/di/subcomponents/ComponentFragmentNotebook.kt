/*
 * Unscoped subcomponent that injects the notebook fragment with bindings from
 * ModuleFragmentNotebook.
 */
package es.ua.abilityconnect.di.subcomponents

import dagger.Subcomponent

import es.ua.abilityconnect.di.modules.ModuleFragmentNotebook
import es.ua.abilityconnect.view.fragments.FragmentNotebook

@Subcomponent(modules = [ModuleFragmentNotebook::class])
interface ComponentFragmentNotebook {

    fun inject(fragment: FragmentNotebook)

}
