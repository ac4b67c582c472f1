/*
 * Dagger factory for IPresenterFragmentTransmitter, built on one
 * ModuleFragmentNotebookTransmitter. get() passes that module to provideInstance, which calls
 * providesIPresenterNotebookTransmitter through proxyProvidesIPresenterNotebookTransmitter.
 * Nothing is stored between calls, so each get() asks the module again. A null answer throws
 * NullPointerException instead of being injected.
 */
package es.ua.abilityconnect.di.modules;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import es.ua.abilityconnect.presenter.interfaces.IPresenterFragmentTransmitter;

public final class ModuleFragmentNotebookTransmitter_ProvidesIPresenterNotebookTransmitterFactory
    implements Factory<IPresenterFragmentTransmitter> {
  private final ModuleFragmentNotebookTransmitter module;

  public ModuleFragmentNotebookTransmitter_ProvidesIPresenterNotebookTransmitterFactory(
      ModuleFragmentNotebookTransmitter module) {
    this.module = module;
  }

  @Override
  public IPresenterFragmentTransmitter get() {
    return provideInstance(module);
  }

  public static IPresenterFragmentTransmitter provideInstance(
      ModuleFragmentNotebookTransmitter module) {
    return proxyProvidesIPresenterNotebookTransmitter(module);
  }

  public static ModuleFragmentNotebookTransmitter_ProvidesIPresenterNotebookTransmitterFactory create(
      ModuleFragmentNotebookTransmitter module) {
    return new ModuleFragmentNotebookTransmitter_ProvidesIPresenterNotebookTransmitterFactory(
        module);
  }

  /**
   * Static, so a caller with only the module and no factory gets the same null check.
   */
  public static IPresenterFragmentTransmitter proxyProvidesIPresenterNotebookTransmitter(
      ModuleFragmentNotebookTransmitter instance) {
    return Preconditions.checkNotNull(
        instance.providesIPresenterNotebookTransmitter(),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
