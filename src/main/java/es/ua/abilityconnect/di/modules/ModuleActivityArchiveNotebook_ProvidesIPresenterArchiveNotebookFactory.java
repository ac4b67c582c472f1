/*
 * Dagger factory for IPresenterArchiveNotebook, tied to one ModuleActivityArchiveNotebook
 * instance. get() passes that module to the static provideInstance, which calls
 * providesIPresenterArchiveNotebook through proxyProvidesIPresenterArchiveNotebook. Nothing is
 * cached here, so each get() asks the module again. A null answer becomes a NullPointerException
 * carrying the quoted message.
 */
package es.ua.abilityconnect.di.modules;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import es.ua.abilityconnect.presenter.interfaces.IPresenterArchiveNotebook;

public final class ModuleActivityArchiveNotebook_ProvidesIPresenterArchiveNotebookFactory
    implements Factory<IPresenterArchiveNotebook> {
  private final ModuleActivityArchiveNotebook module;

  public ModuleActivityArchiveNotebook_ProvidesIPresenterArchiveNotebookFactory(
      ModuleActivityArchiveNotebook module) {
    this.module = module;
  }

  @Override
  public IPresenterArchiveNotebook get() {
    return provideInstance(module);
  }

  public static IPresenterArchiveNotebook provideInstance(ModuleActivityArchiveNotebook module) {
    return proxyProvidesIPresenterArchiveNotebook(module);
  }

  public static ModuleActivityArchiveNotebook_ProvidesIPresenterArchiveNotebookFactory create(
      ModuleActivityArchiveNotebook module) {
    return new ModuleActivityArchiveNotebook_ProvidesIPresenterArchiveNotebookFactory(module);
  }

  /**
   * Static, so code that holds only the module and no factory gets the same null-checked result.
   */
  public static IPresenterArchiveNotebook proxyProvidesIPresenterArchiveNotebook(
      ModuleActivityArchiveNotebook instance) {
    return Preconditions.checkNotNull(
        instance.providesIPresenterArchiveNotebook(),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
