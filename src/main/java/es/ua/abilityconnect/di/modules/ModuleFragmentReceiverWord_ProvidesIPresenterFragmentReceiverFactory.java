/*
 * Dagger factory for IPresenterFragmentReceiver, built on one ModuleFragmentReceiverWord. get()
 * passes that module to provideInstance, which calls providesIPresenterFragmentReceiver through
 * proxyProvidesIPresenterFragmentReceiver. Nothing is cached, so each get() asks the module again.
 * A null from the module stops injection with a NullPointerException carrying the quoted message.
 */
package es.ua.abilityconnect.di.modules;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import es.ua.abilityconnect.presenter.interfaces.IPresenterFragmentReceiver;

public final class ModuleFragmentReceiverWord_ProvidesIPresenterFragmentReceiverFactory
    implements Factory<IPresenterFragmentReceiver> {
  private final ModuleFragmentReceiverWord module;

  public ModuleFragmentReceiverWord_ProvidesIPresenterFragmentReceiverFactory(
      ModuleFragmentReceiverWord module) {
    this.module = module;
  }

  @Override
  public IPresenterFragmentReceiver get() {
    return provideInstance(module);
  }

  public static IPresenterFragmentReceiver provideInstance(ModuleFragmentReceiverWord module) {
    return proxyProvidesIPresenterFragmentReceiver(module);
  }

  public static ModuleFragmentReceiverWord_ProvidesIPresenterFragmentReceiverFactory create(
      ModuleFragmentReceiverWord module) {
    return new ModuleFragmentReceiverWord_ProvidesIPresenterFragmentReceiverFactory(module);
  }

  /**
   * Usable without a factory, given only the module.
   */
  public static IPresenterFragmentReceiver proxyProvidesIPresenterFragmentReceiver(
      ModuleFragmentReceiverWord instance) {
    return Preconditions.checkNotNull(
        instance.providesIPresenterFragmentReceiver(),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
