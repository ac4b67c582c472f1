/*
 * Injects the main activity from ModuleActivityMain; bindings marked @Singleton live as long as
 * this subcomponent instance.
 */
package es.ua.abilityconnect.di.subcomponents

import dagger.Subcomponent

import es.ua.abilityconnect.di.modules.ModuleActivityMain
import es.ua.abilityconnect.view.activities.ActivityMain

import javax.inject.Singleton

@Singleton
@Subcomponent(modules = [ModuleActivityMain::class])
interface ComponentActivityMain {

    fun inject(activity: ActivityMain)

}
