/*
 * Supplies the ISpeechRecognizerView to Dagger from ModuleSpeechRecognizerPresenter's
 * providesISpeechRecognizerActivity. Both get and provideInstance funnel into the static proxy,
 * which asks the module on every call and rejects null.
 */
package es.ua.abilityconnect.di.modules;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import es.ua.abilityconnect.view.interfaces.ISpeechRecognizerView;

public final class ModuleSpeechRecognizerPresenter_ProvidesISpeechRecognizerActivityFactory implements Factory<ISpeechRecognizerView> {
  private final ModuleSpeechRecognizerPresenter module;

  public ModuleSpeechRecognizerPresenter_ProvidesISpeechRecognizerActivityFactory(
      ModuleSpeechRecognizerPresenter module) {
    this.module = module;
  }

  @Override
  public ISpeechRecognizerView get() {
    return provideInstance(module);
  }

  public static ISpeechRecognizerView provideInstance(ModuleSpeechRecognizerPresenter module) {
    return proxyProvidesISpeechRecognizerActivity(module);
  }

  /**
   * create is the same as the constructor and does not check its argument. A null module only
   * fails later, on get, when the proxy dereferences it.
   */
  public static ModuleSpeechRecognizerPresenter_ProvidesISpeechRecognizerActivityFactory create(
      ModuleSpeechRecognizerPresenter module) {
    return new ModuleSpeechRecognizerPresenter_ProvidesISpeechRecognizerActivityFactory(module);
  }

  public static ISpeechRecognizerView proxyProvidesISpeechRecognizerActivity(
      ModuleSpeechRecognizerPresenter instance) {
    // The returned object is typed as the view interface whatever concrete class the module gives.
    // A null result throws a NullPointerException with this message.
    return Preconditions.checkNotNull(
        instance.providesISpeechRecognizerActivity(),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
