/*
 * Dagger factory for IPresenterFragmentReceiver, drawn from ModuleFragmentReceiver. Each get()
 * goes through provideInstance to proxyProvidesIPresenterFragmentReceiver, which calls the held
 * module's providesIPresenterFragmentReceiver. No presenter is stored in the factory between
 * calls. A null answer is refused with a NullPointerException instead of reaching the injected
 * field.
 */
package es.ua.abilityconnect.di.modules;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import es.ua.abilityconnect.presenter.interfaces.IPresenterFragmentReceiver;

public final class ModuleFragmentReceiver_ProvidesIPresenterFragmentReceiverFactory
    implements Factory<IPresenterFragmentReceiver> {
  private final ModuleFragmentReceiver module;

  public ModuleFragmentReceiver_ProvidesIPresenterFragmentReceiverFactory(
      ModuleFragmentReceiver module) {
    this.module = module;
  }

  @Override
  public IPresenterFragmentReceiver get() {
    return provideInstance(module);
  }

  public static IPresenterFragmentReceiver provideInstance(ModuleFragmentReceiver module) {
    return proxyProvidesIPresenterFragmentReceiver(module);
  }

  public static ModuleFragmentReceiver_ProvidesIPresenterFragmentReceiverFactory create(
      ModuleFragmentReceiver module) {
    return new ModuleFragmentReceiver_ProvidesIPresenterFragmentReceiverFactory(module);
  }

  /**
   * Static, so the same null check serves get() and callers holding only the module.
   */
  public static IPresenterFragmentReceiver proxyProvidesIPresenterFragmentReceiver(
      ModuleFragmentReceiver instance) {
    return Preconditions.checkNotNull(
        instance.providesIPresenterFragmentReceiver(),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
