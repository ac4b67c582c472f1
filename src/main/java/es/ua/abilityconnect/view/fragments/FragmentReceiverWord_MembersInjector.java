/*
 * Sets the presenter field of a FragmentReceiverWord from a Dagger Provider. injectMembers asks
 * the provider for a value on every call and passes it to injectPresenter, which can also be
 * called directly with a presenter already in hand. The field is written directly, so it must be
 * visible within this package.
 */
package es.ua.abilityconnect.view.fragments;

import dagger.MembersInjector;

import es.ua.abilityconnect.presenter.interfaces.IPresenterFragmentReceiver;

import javax.inject.Provider;

public final class FragmentReceiverWord_MembersInjector implements MembersInjector<FragmentReceiverWord> {
  private final Provider<IPresenterFragmentReceiver> presenterProvider;

  public FragmentReceiverWord_MembersInjector(Provider<IPresenterFragmentReceiver> presenterProvider) {
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<FragmentReceiverWord> create(Provider<IPresenterFragmentReceiver> presenterProvider) {
    return new FragmentReceiverWord_MembersInjector(presenterProvider);
  }

  @Override
  public void injectMembers(FragmentReceiverWord instance) {
    injectPresenter(instance, presenterProvider.get());
  }

  /**
   * Plain assignment that overwrites any presenter set earlier.
   */
  public static void injectPresenter(FragmentReceiverWord instance, IPresenterFragmentReceiver presenter) {
    instance.presenter = presenter;
  }
}
