/*
 * Injects the receiver activity using ModuleActivityReceiver and caches @Singleton bindings for
 * the life of each subcomponent instance.
 */
package es.ua.abilityconnect.di.subcomponents

import dagger.Subcomponent

import es.ua.abilityconnect.di.modules.ModuleActivityReceiver
import es.ua.abilityconnect.view.activities.ActivityReceiver

import javax.inject.Singleton

@Singleton
@Subcomponent(modules = [ModuleActivityReceiver::class])
interface ComponentActivityReceiver {

    fun inject(activity: ActivityReceiver)

}
