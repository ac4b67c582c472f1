/*
 * Dagger factory for IPresenterSpeechRecognizer, drawn from ModuleFragmentNotebook. get() sends
 * the held module through provideInstance to proxyProvidesISpeechRecognizerPresenter, which calls
 * providesISpeechRecognizerPresenter. No result is kept here, so every get() asks the module
 * again. A null answer throws NullPointerException with the message below.
 */
package es.ua.abilityconnect.di.modules;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import es.ua.abilityconnect.presenter.interfaces.IPresenterSpeechRecognizer;

public final class ModuleFragmentNotebook_ProvidesISpeechRecognizerPresenterFactory
    implements Factory<IPresenterSpeechRecognizer> {
  private final ModuleFragmentNotebook module;

  public ModuleFragmentNotebook_ProvidesISpeechRecognizerPresenterFactory(
      ModuleFragmentNotebook module) {
    this.module = module;
  }

  @Override
  public IPresenterSpeechRecognizer get() {
    return provideInstance(module);
  }

  public static IPresenterSpeechRecognizer provideInstance(ModuleFragmentNotebook module) {
    return proxyProvidesISpeechRecognizerPresenter(module);
  }

  public static ModuleFragmentNotebook_ProvidesISpeechRecognizerPresenterFactory create(
      ModuleFragmentNotebook module) {
    return new ModuleFragmentNotebook_ProvidesISpeechRecognizerPresenterFactory(module);
  }

  /**
   * Static, so code holding only the module gets the same checked result as get().
   */
  public static IPresenterSpeechRecognizer proxyProvidesISpeechRecognizerPresenter(
      ModuleFragmentNotebook instance) {
    return Preconditions.checkNotNull(
        instance.providesISpeechRecognizerPresenter(),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
