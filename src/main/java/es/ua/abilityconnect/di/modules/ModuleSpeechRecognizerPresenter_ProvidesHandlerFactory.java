/*
 * Supplies an Android Handler to Dagger through ModuleSpeechRecognizerPresenter. get and
 * provideInstance both reach proxyProvidesHandler, which calls the module's providesHandler on
 * each request and rejects null.
 */
package es.ua.abilityconnect.di.modules;

import android.os.Handler;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ModuleSpeechRecognizerPresenter_ProvidesHandlerFactory implements Factory<Handler> {
  private final ModuleSpeechRecognizerPresenter module;

  public ModuleSpeechRecognizerPresenter_ProvidesHandlerFactory(
      ModuleSpeechRecognizerPresenter module) {
    this.module = module;
  }

  @Override
  public Handler get() {
    return provideInstance(module);
  }

  public static Handler provideInstance(ModuleSpeechRecognizerPresenter module) {
    return proxyProvidesHandler(module);
  }

  public static ModuleSpeechRecognizerPresenter_ProvidesHandlerFactory create(
      ModuleSpeechRecognizerPresenter module) {
    return new ModuleSpeechRecognizerPresenter_ProvidesHandlerFactory(module);
  }

  public static Handler proxyProvidesHandler(ModuleSpeechRecognizerPresenter instance) {
    // Each call asks the module again, so any single shared Handler must come from the module
    // itself. A null result throws a NullPointerException with this message.
    return Preconditions.checkNotNull(
        instance.providesHandler(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
