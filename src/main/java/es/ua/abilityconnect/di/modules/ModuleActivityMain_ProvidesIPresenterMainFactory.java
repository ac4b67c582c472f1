/*
 * Dagger factory for IPresenterMain. get() passes the module given at construction through
 * provideInstance to proxyProvidesIPresenterMain, which calls providesIPresenterMain and rejects
 * null with a NullPointerException. No instance is kept between calls, so how many presenters get
 * built depends only on what the module's method returns each time.
 */
package es.ua.abilityconnect.di.modules;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import es.ua.abilityconnect.presenter.interfaces.IPresenterMain;

public final class ModuleActivityMain_ProvidesIPresenterMainFactory
    implements Factory<IPresenterMain> {
  private final ModuleActivityMain module;

  public ModuleActivityMain_ProvidesIPresenterMainFactory(ModuleActivityMain module) {
    this.module = module;
  }

  @Override
  public IPresenterMain get() {
    return provideInstance(module);
  }

  public static IPresenterMain provideInstance(ModuleActivityMain module) {
    return proxyProvidesIPresenterMain(module);
  }

  public static ModuleActivityMain_ProvidesIPresenterMainFactory create(ModuleActivityMain module) {
    return new ModuleActivityMain_ProvidesIPresenterMainFactory(module);
  }

  public static IPresenterMain proxyProvidesIPresenterMain(ModuleActivityMain instance) {
    return Preconditions.checkNotNull(
        instance.providesIPresenterMain(),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
