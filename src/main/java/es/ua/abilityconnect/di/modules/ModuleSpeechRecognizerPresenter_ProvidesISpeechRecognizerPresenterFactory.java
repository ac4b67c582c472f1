/*
 * Supplies the IPresenterSpeechRecognizer to Dagger from ModuleSpeechRecognizerPresenter. Calls to
 * get and provideInstance end in proxyProvidesISpeechRecognizerPresenter, which invokes the
 * module's providesISpeechRecognizerPresenter each time and rejects null.
 */
package es.ua.abilityconnect.di.modules;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import es.ua.abilityconnect.presenter.interfaces.IPresenterSpeechRecognizer;

public final class ModuleSpeechRecognizerPresenter_ProvidesISpeechRecognizerPresenterFactory implements Factory<IPresenterSpeechRecognizer> {
  private final ModuleSpeechRecognizerPresenter module;

  public ModuleSpeechRecognizerPresenter_ProvidesISpeechRecognizerPresenterFactory(
      ModuleSpeechRecognizerPresenter module) {
    this.module = module;
  }

  @Override
  public IPresenterSpeechRecognizer get() {
    return provideInstance(module);
  }

  public static IPresenterSpeechRecognizer provideInstance(ModuleSpeechRecognizerPresenter module) {
    return proxyProvidesISpeechRecognizerPresenter(module);
  }

  /**
   * create is the same as the constructor and keeps the module as given. A null module fails only
   * when get dereferences it.
   */
  public static ModuleSpeechRecognizerPresenter_ProvidesISpeechRecognizerPresenterFactory create(
      ModuleSpeechRecognizerPresenter module) {
    return new ModuleSpeechRecognizerPresenter_ProvidesISpeechRecognizerPresenterFactory(module);
  }

  public static IPresenterSpeechRecognizer proxyProvidesISpeechRecognizerPresenter(
      ModuleSpeechRecognizerPresenter instance) {
    // No instance is cached here, so two get calls share a presenter only if the module returns
    // the same one. A null result throws a NullPointerException with this message.
    return Preconditions.checkNotNull(
        instance.providesISpeechRecognizerPresenter(),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
