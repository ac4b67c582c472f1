/*
 * Dagger factory for IPresenterActivityTransmitter. get() hands the ModuleActivityTransmitter it
 * was built with to provideInstance, which calls providesIPresenterTransmitter through
 * proxyProvidesIPresenterTransmitter. Every get() repeats that call because nothing is cached
 * here. If the module returns null, Preconditions.checkNotNull throws NullPointerException with
 * the quoted message.
 */
package es.ua.abilityconnect.di.modules;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import es.ua.abilityconnect.presenter.interfaces.IPresenterActivityTransmitter;

public final class ModuleActivityTransmitter_ProvidesIPresenterTransmitterFactory
    implements Factory<IPresenterActivityTransmitter> {
  private final ModuleActivityTransmitter module;

  public ModuleActivityTransmitter_ProvidesIPresenterTransmitterFactory(
      ModuleActivityTransmitter module) {
    this.module = module;
  }

  @Override
  public IPresenterActivityTransmitter get() {
    return provideInstance(module);
  }

  public static IPresenterActivityTransmitter provideInstance(ModuleActivityTransmitter module) {
    return proxyProvidesIPresenterTransmitter(module);
  }

  public static ModuleActivityTransmitter_ProvidesIPresenterTransmitterFactory create(
      ModuleActivityTransmitter module) {
    return new ModuleActivityTransmitter_ProvidesIPresenterTransmitterFactory(module);
  }

  /**
   * Static, so the same checked call serves both get() and code holding just the module.
   */
  public static IPresenterActivityTransmitter proxyProvidesIPresenterTransmitter(
      ModuleActivityTransmitter instance) {
    return Preconditions.checkNotNull(
        instance.providesIPresenterTransmitter(),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
