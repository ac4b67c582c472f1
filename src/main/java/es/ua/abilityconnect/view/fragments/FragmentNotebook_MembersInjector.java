/*
 * Sets the two dependencies of a FragmentNotebook, a notebook presenter and a speech recognizer
 * presenter, by calling get() on each of its Providers at injection time.
 */
package es.ua.abilityconnect.view.fragments;

import dagger.MembersInjector;

import es.ua.abilityconnect.presenter.interfaces.IPresenterNotebook;
import es.ua.abilityconnect.presenter.interfaces.IPresenterSpeechRecognizer;

import javax.inject.Provider;

public final class FragmentNotebook_MembersInjector implements MembersInjector<FragmentNotebook> {
  private final Provider<IPresenterNotebook> presenterProvider;

  private final Provider<IPresenterSpeechRecognizer> mSpeechPresenterSpeechRecognizerProvider;

  public FragmentNotebook_MembersInjector(
      Provider<IPresenterNotebook> presenterProvider,
      Provider<IPresenterSpeechRecognizer> mSpeechPresenterSpeechRecognizerProvider) {
    this.presenterProvider = presenterProvider;
    this.mSpeechPresenterSpeechRecognizerProvider = mSpeechPresenterSpeechRecognizerProvider;
  }

  public static MembersInjector<FragmentNotebook> create(
      Provider<IPresenterNotebook> presenterProvider,
      Provider<IPresenterSpeechRecognizer> mSpeechPresenterSpeechRecognizerProvider) {
    return new FragmentNotebook_MembersInjector(
        presenterProvider, mSpeechPresenterSpeechRecognizerProvider);
  }

  /**
   * Each injection calls get() once per provider, presenter first and then the speech presenter;
   * whether that returns a shared or a new instance depends on the provider.
   */
  @Override
  public void injectMembers(FragmentNotebook instance) {
    injectPresenter(instance, presenterProvider.get());
    injectMSpeechPresenterSpeechRecognizer(
        instance, mSpeechPresenterSpeechRecognizerProvider.get());
  }

  /**
   * Writes the field directly, so FragmentNotebook must keep both fields visible within this
   * package.
   */
  public static void injectPresenter(
      FragmentNotebook instance, IPresenterNotebook presenter) {
    instance.presenter = presenter;
  }

  public static void injectMSpeechPresenterSpeechRecognizer(
      FragmentNotebook instance, IPresenterSpeechRecognizer mSpeechPresenterSpeechRecognizer) {
    instance.mSpeechPresenterSpeechRecognizer = mSpeechPresenterSpeechRecognizer;
  }
}
