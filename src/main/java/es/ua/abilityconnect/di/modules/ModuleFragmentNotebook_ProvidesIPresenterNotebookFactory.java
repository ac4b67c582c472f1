/*
 * Dagger factory for IPresenterNotebook. get() routes the stored ModuleFragmentNotebook through
 * provideInstance to proxyProvidesIPresenterNotebook, which calls providesIPresenterNotebook. The
 * factory caches nothing, so each get() is one call to the module. A null return is turned into a
 * NullPointerException rather than injected.
 */
package es.ua.abilityconnect.di.modules;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import es.ua.abilityconnect.presenter.interfaces.IPresenterNotebook;

public final class ModuleFragmentNotebook_ProvidesIPresenterNotebookFactory
    implements Factory<IPresenterNotebook> {
  private final ModuleFragmentNotebook module;

  public ModuleFragmentNotebook_ProvidesIPresenterNotebookFactory(ModuleFragmentNotebook module) {
    this.module = module;
  }

  @Override
  public IPresenterNotebook get() {
    return provideInstance(module);
  }

  public static IPresenterNotebook provideInstance(ModuleFragmentNotebook module) {
    return proxyProvidesIPresenterNotebook(module);
  }

  public static ModuleFragmentNotebook_ProvidesIPresenterNotebookFactory create(
      ModuleFragmentNotebook module) {
    return new ModuleFragmentNotebook_ProvidesIPresenterNotebookFactory(module);
  }

  public static IPresenterNotebook proxyProvidesIPresenterNotebook(
      ModuleFragmentNotebook instance) {
    return Preconditions.checkNotNull(
        instance.providesIPresenterNotebook(),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
