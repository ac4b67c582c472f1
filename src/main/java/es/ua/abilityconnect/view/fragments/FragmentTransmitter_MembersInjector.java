/*
 * Sets two fields of a FragmentTransmitter from Dagger Providers: its presenter and its speech
 * recognizer presenter. Both providers are stored at construction. Each injectMembers call takes
 * one instance from each provider with get() and passes it to the matching static setter,
 * presenter first. The static setters can also be called on their own to set a single field.
 */
package es.ua.abilityconnect.view.fragments;

import dagger.MembersInjector;

import es.ua.abilityconnect.presenter.interfaces.IPresenterFragmentTransmitter;
import es.ua.abilityconnect.presenter.interfaces.IPresenterSpeechRecognizer;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class FragmentTransmitter_MembersInjector implements MembersInjector<FragmentTransmitter> {
  private final Provider<IPresenterFragmentTransmitter> presenterProvider;

  // Each field has its own provider, so the two presenters are resolved independently of each
  // other.
  private final Provider<IPresenterSpeechRecognizer> mSpeechPresenterSpeechRecognizerProvider;

  public FragmentTransmitter_MembersInjector(
      Provider<IPresenterFragmentTransmitter> presenterProvider,
      Provider<IPresenterSpeechRecognizer> mSpeechPresenterSpeechRecognizerProvider) {
    this.presenterProvider = presenterProvider;
    this.mSpeechPresenterSpeechRecognizerProvider = mSpeechPresenterSpeechRecognizerProvider;
  }

  public static MembersInjector<FragmentTransmitter> create(
      Provider<IPresenterFragmentTransmitter> presenterProvider,
      Provider<IPresenterSpeechRecognizer> mSpeechPresenterSpeechRecognizerProvider) {
    return new FragmentTransmitter_MembersInjector(presenterProvider, mSpeechPresenterSpeechRecognizerProvider);
  }

  @Override
  public void injectMembers(FragmentTransmitter instance) {
    injectPresenter(instance, presenterProvider.get());
    injectMSpeechPresenterSpeechRecognizer(instance, mSpeechPresenterSpeechRecognizerProvider.get());
  }

  public static void injectPresenter(FragmentTransmitter instance,
      IPresenterFragmentTransmitter presenter) {
    instance.presenter = presenter;
  }

  // Writes the field directly, so the field cannot be private in FragmentTransmitter.
  public static void injectMSpeechPresenterSpeechRecognizer(FragmentTransmitter instance,
      IPresenterSpeechRecognizer mSpeechPresenterSpeechRecognizer) {
    instance.mSpeechPresenterSpeechRecognizer = mSpeechPresenterSpeechRecognizer;
  }
}
