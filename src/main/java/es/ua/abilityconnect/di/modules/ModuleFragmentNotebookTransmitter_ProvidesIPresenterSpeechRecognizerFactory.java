/*
 * Dagger factory for IPresenterSpeechRecognizer, drawn from ModuleFragmentNotebookTransmitter.
 * get() calls provideInstance, which asks the held module's providesIPresenterSpeechRecognizer
 * through proxyProvidesIPresenterSpeechRecognizer. Each get() repeats the call, since the factory
 * keeps no instance. A null from the module becomes a NullPointerException with the quoted
 * message.
 */
package es.ua.abilityconnect.di.modules;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import es.ua.abilityconnect.presenter.interfaces.IPresenterSpeechRecognizer;

public final class ModuleFragmentNotebookTransmitter_ProvidesIPresenterSpeechRecognizerFactory
    implements Factory<IPresenterSpeechRecognizer> {
  private final ModuleFragmentNotebookTransmitter module;

  public ModuleFragmentNotebookTransmitter_ProvidesIPresenterSpeechRecognizerFactory(
      ModuleFragmentNotebookTransmitter module) {
    this.module = module;
  }

  @Override
  public IPresenterSpeechRecognizer get() {
    return provideInstance(module);
  }

  public static IPresenterSpeechRecognizer provideInstance(
      ModuleFragmentNotebookTransmitter module) {
    return proxyProvidesIPresenterSpeechRecognizer(module);
  }

  public static ModuleFragmentNotebookTransmitter_ProvidesIPresenterSpeechRecognizerFactory create(
      ModuleFragmentNotebookTransmitter module) {
    return new ModuleFragmentNotebookTransmitter_ProvidesIPresenterSpeechRecognizerFactory(module);
  }

  /**
   * Usable without a factory instance, given the module.
   */
  public static IPresenterSpeechRecognizer proxyProvidesIPresenterSpeechRecognizer(
      ModuleFragmentNotebookTransmitter instance) {
    return Preconditions.checkNotNull(
        instance.providesIPresenterSpeechRecognizer(),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
