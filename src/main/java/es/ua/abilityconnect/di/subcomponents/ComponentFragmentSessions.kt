/*
 * Injects the sessions fragment from ModuleFragmentSessions under ScopeActivityMain, so any
 * binding with that scope is shared per subcomponent instance.
 */
package es.ua.abilityconnect.di.subcomponents

import dagger.Subcomponent

import es.ua.abilityconnect.di.modules.ModuleFragmentSessions
import es.ua.abilityconnect.di.scopes.ScopeActivityMain
import es.ua.abilityconnect.view.fragments.FragmentSessions

@ScopeActivityMain
@Subcomponent(modules = [ModuleFragmentSessions::class])
interface ComponentFragmentSessions {

    fun inject(fragment: FragmentSessions)

}
