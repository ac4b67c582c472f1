/*
 * Supplies an Android Context to Dagger through ModuleSpeechRecognizerPresenter. get and
 * provideInstance both go through proxyProvidesContext, which calls the module's providesContext
 * on every request and refuses a null.
 */
package es.ua.abilityconnect.di.modules;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ModuleSpeechRecognizerPresenter_ProvidesContextFactory implements Factory<Context> {
  private final ModuleSpeechRecognizerPresenter module;

  public ModuleSpeechRecognizerPresenter_ProvidesContextFactory(
      ModuleSpeechRecognizerPresenter module) {
    this.module = module;
  }

  @Override
  public Context get() {
    return provideInstance(module);
  }

  public static Context provideInstance(ModuleSpeechRecognizerPresenter module) {
    return proxyProvidesContext(module);
  }

  public static ModuleSpeechRecognizerPresenter_ProvidesContextFactory create(
      ModuleSpeechRecognizerPresenter module) {
    return new ModuleSpeechRecognizerPresenter_ProvidesContextFactory(module);
  }

  public static Context proxyProvidesContext(ModuleSpeechRecognizerPresenter instance) {
    // Nothing is held here, so each get returns whatever the module hands back at that moment. A
    // null result throws a NullPointerException carrying this message.
    return Preconditions.checkNotNull(
        instance.providesContext(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
