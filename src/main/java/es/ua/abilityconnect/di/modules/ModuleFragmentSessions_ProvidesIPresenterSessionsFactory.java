/*
 * Wraps ModuleFragmentSessions as a Dagger Factory of IPresenterSessions. Both get and the static
 * provideInstance route to proxyProvidesIPresenterSessions, which calls the module's
 * providesIPresenterSessions and rejects a null result. The module is kept from construction and
 * asked again on every get, so whether callers share one presenter depends only on that module
 * method.
 */
package es.ua.abilityconnect.di.modules;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import es.ua.abilityconnect.presenter.interfaces.IPresenterSessions;

public final class ModuleFragmentSessions_ProvidesIPresenterSessionsFactory implements Factory<IPresenterSessions> {
  private final ModuleFragmentSessions module;

  public ModuleFragmentSessions_ProvidesIPresenterSessionsFactory(ModuleFragmentSessions module) {
    this.module = module;
  }

  @Override
  public IPresenterSessions get() {
    return provideInstance(module);
  }

  public static IPresenterSessions provideInstance(ModuleFragmentSessions module) {
    return proxyProvidesIPresenterSessions(module);
  }

  public static ModuleFragmentSessions_ProvidesIPresenterSessionsFactory create(
      ModuleFragmentSessions module) {
    return new ModuleFragmentSessions_ProvidesIPresenterSessionsFactory(module);
  }

  public static IPresenterSessions proxyProvidesIPresenterSessions(ModuleFragmentSessions instance) {
    // A null from the module becomes a NullPointerException with this message instead of reaching
    // the injection site.
    return Preconditions.checkNotNull(
        instance.providesIPresenterSessions(),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
