/*
 * Dagger factory for SectionsPagerAdapter. get() reaches the held ModuleActivityMain's
 * providesSectionsPagerAdapter by way of provideInstance and proxyProvidesSectionsPagerAdapter.
 * The factory stores no adapter of its own, so every get() asks the module again. A null from the
 * module is turned into a NullPointerException with the message below instead of being injected.
 */
package es.ua.abilityconnect.di.modules;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import es.ua.abilityconnect.model.adapters.SectionsPagerAdapter;

public final class ModuleActivityMain_ProvidesSectionsPagerAdapterFactory
    implements Factory<SectionsPagerAdapter> {
  private final ModuleActivityMain module;

  public ModuleActivityMain_ProvidesSectionsPagerAdapterFactory(ModuleActivityMain module) {
    this.module = module;
  }

  @Override
  public SectionsPagerAdapter get() {
    return provideInstance(module);
  }

  public static SectionsPagerAdapter provideInstance(ModuleActivityMain module) {
    return proxyProvidesSectionsPagerAdapter(module);
  }

  public static ModuleActivityMain_ProvidesSectionsPagerAdapterFactory create(
      ModuleActivityMain module) {
    return new ModuleActivityMain_ProvidesSectionsPagerAdapterFactory(module);
  }

  public static SectionsPagerAdapter proxyProvidesSectionsPagerAdapter(
      ModuleActivityMain instance) {
    return Preconditions.checkNotNull(
        instance.providesSectionsPagerAdapter(),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
