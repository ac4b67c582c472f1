/*
 * Injects the transmitter activity from ModuleActivityTransmitter; as a @Singleton subcomponent,
 * it reuses one instance of each singleton-scoped binding.
 */
package es.ua.abilityconnect.di.subcomponents

import dagger.Subcomponent

import es.ua.abilityconnect.di.modules.ModuleActivityTransmitter
import es.ua.abilityconnect.view.activities.ActivityTransmitter

import javax.inject.Singleton

@Singleton
@Subcomponent(modules = [ModuleActivityTransmitter::class])
interface ComponentActivityTransmitter {

    fun inject(activity: ActivityTransmitter)

}
