/*
 * Dagger factory for IPresenterArchive. It wraps one ModuleFragmentArchive, and get() reaches its
 * providesIPresenterArchive through provideInstance and proxyProvidesIPresenterArchive. The
 * factory holds no presenter between calls. A null from the module stops injection with a
 * NullPointerException bearing the message below.
 */
package es.ua.abilityconnect.di.modules;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import es.ua.abilityconnect.presenter.interfaces.IPresenterArchive;

public final class ModuleFragmentArchive_ProvidesIPresenterArchiveFactory
    implements Factory<IPresenterArchive> {
  private final ModuleFragmentArchive module;

  public ModuleFragmentArchive_ProvidesIPresenterArchiveFactory(ModuleFragmentArchive module) {
    this.module = module;
  }

  @Override
  public IPresenterArchive get() {
    return provideInstance(module);
  }

  public static IPresenterArchive provideInstance(ModuleFragmentArchive module) {
    return proxyProvidesIPresenterArchive(module);
  }

  public static ModuleFragmentArchive_ProvidesIPresenterArchiveFactory create(
      ModuleFragmentArchive module) {
    return new ModuleFragmentArchive_ProvidesIPresenterArchiveFactory(module);
  }

  public static IPresenterArchive proxyProvidesIPresenterArchive(ModuleFragmentArchive instance) {
    return Preconditions.checkNotNull(
        instance.providesIPresenterArchive(),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
