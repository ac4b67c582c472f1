/*
 * Fills the incomingHandler field of a PresenterSpeechRecognizer through Dagger's MembersInjector
 * contract. injectMembers asks the stored provider for a Handler on each call and passes it to the
 * static injectIncomingHandler. That method writes the field directly, and callers can also use it
 * on its own.
 */
package es.ua.abilityconnect.presenter.presenter;

import android.os.Handler;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class PresenterSpeechRecognizer_MembersInjector implements MembersInjector<PresenterSpeechRecognizer> {
  private final Provider<Handler> incomingHandlerProvider;

  public PresenterSpeechRecognizer_MembersInjector(Provider<Handler> incomingHandlerProvider) {
    this.incomingHandlerProvider = incomingHandlerProvider;
  }

  public static MembersInjector<PresenterSpeechRecognizer> create(Provider<Handler> incomingHandlerProvider) {
      return new PresenterSpeechRecognizer_MembersInjector(incomingHandlerProvider);
  }

  @Override
  public void injectMembers(PresenterSpeechRecognizer instance) {
    injectIncomingHandler(instance, incomingHandlerProvider.get());
  }

  public static void injectIncomingHandler(PresenterSpeechRecognizer instance, Handler incomingHandler) {
    instance.incomingHandler = incomingHandler;
  }
}
