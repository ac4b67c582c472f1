/*
 * Fills an archive notebook activity's injected members from ModuleActivityArchiveNotebook;
 * @Singleton bindings are cached per subcomponent instance.
 */
package es.ua.abilityconnect.di.subcomponents

import dagger.Subcomponent

import es.ua.abilityconnect.di.modules.ModuleActivityArchiveNotebook
import es.ua.abilityconnect.view.activities.ActivityArchiveNotebook

import javax.inject.Singleton

@Singleton
@Subcomponent(modules = [ModuleActivityArchiveNotebook::class])
interface ComponentActivityArchiveNotebook {

    fun inject(activity: ActivityArchiveNotebook)

}
