/*
 * Dagger factory for IPresenterActivityReceiver. Each get() goes through provideInstance to
 * proxyProvidesIPresenterReceiver, which asks the stored ModuleActivityReceiver's
 * providesIPresenterReceiver for a presenter. The factory keeps no result of its own. A null from
 * the module throws NullPointerException instead of reaching the injected field.
 */
package es.ua.abilityconnect.di.modules;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import es.ua.abilityconnect.presenter.interfaces.IPresenterActivityReceiver;

public final class ModuleActivityReceiver_ProvidesIPresenterReceiverFactory
    implements Factory<IPresenterActivityReceiver> {
  private final ModuleActivityReceiver module;

  public ModuleActivityReceiver_ProvidesIPresenterReceiverFactory(ModuleActivityReceiver module) {
    this.module = module;
  }

  @Override
  public IPresenterActivityReceiver get() {
    return provideInstance(module);
  }

  public static IPresenterActivityReceiver provideInstance(ModuleActivityReceiver module) {
    return proxyProvidesIPresenterReceiver(module);
  }

  public static ModuleActivityReceiver_ProvidesIPresenterReceiverFactory create(
      ModuleActivityReceiver module) {
    return new ModuleActivityReceiver_ProvidesIPresenterReceiverFactory(module);
  }

  /**
   * Needs only a module, not a factory instance.
   */
  public static IPresenterActivityReceiver proxyProvidesIPresenterReceiver(
      ModuleActivityReceiver instance) {
    return Preconditions.checkNotNull(
        instance.providesIPresenterReceiver(),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
