/*
 * Injects the archive fragment from ModuleFragmentArchive under ScopeActivityMain, so bindings
 * with that scope are shared within one subcomponent instance.
 */
package es.ua.abilityconnect.di.subcomponents

import dagger.Subcomponent

import es.ua.abilityconnect.di.modules.ModuleFragmentArchive
import es.ua.abilityconnect.di.scopes.ScopeActivityMain
import es.ua.abilityconnect.view.fragments.FragmentArchive

@ScopeActivityMain
@Subcomponent(modules = [ModuleFragmentArchive::class])
interface ComponentFragmentArchive {

    fun inject(fragment: FragmentArchive)

}
