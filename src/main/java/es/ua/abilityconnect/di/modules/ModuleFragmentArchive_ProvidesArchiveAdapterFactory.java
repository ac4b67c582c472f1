/*
 * Dagger factory for ArchiveAdapter. get() goes through provideInstance to
 * proxyProvidesArchiveAdapter, which calls the held ModuleFragmentArchive's
 * providesArchiveAdapter. No adapter is cached in the factory, so each get() yields whatever the
 * module returns then. A null result is refused with a NullPointerException.
 */
package es.ua.abilityconnect.di.modules;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import es.ua.abilityconnect.model.adapters.ArchiveAdapter;

public final class ModuleFragmentArchive_ProvidesArchiveAdapterFactory
    implements Factory<ArchiveAdapter> {
  private final ModuleFragmentArchive module;

  public ModuleFragmentArchive_ProvidesArchiveAdapterFactory(ModuleFragmentArchive module) {
    this.module = module;
  }

  @Override
  public ArchiveAdapter get() {
    return provideInstance(module);
  }

  public static ArchiveAdapter provideInstance(ModuleFragmentArchive module) {
    return proxyProvidesArchiveAdapter(module);
  }

  public static ModuleFragmentArchive_ProvidesArchiveAdapterFactory create(
      ModuleFragmentArchive module) {
    return new ModuleFragmentArchive_ProvidesArchiveAdapterFactory(module);
  }

  public static ArchiveAdapter proxyProvidesArchiveAdapter(ModuleFragmentArchive instance) {
    return Preconditions.checkNotNull(
        instance.providesArchiveAdapter(),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
