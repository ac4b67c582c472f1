/*
 * Dagger members injector for FragmentReceiver that assigns its presenter field. injectMembers
 * takes a value from the provider on each call and hands it to injectPresenter, which writes the
 * field directly, so the field must be visible within this package.
 */
package es.ua.abilityconnect.view.fragments;

import dagger.MembersInjector;

import es.ua.abilityconnect.presenter.interfaces.IPresenterFragmentReceiver;

import javax.inject.Provider;

public final class FragmentReceiver_MembersInjector implements MembersInjector<FragmentReceiver> {
  private final Provider<IPresenterFragmentReceiver> presenterProvider;

  public FragmentReceiver_MembersInjector(Provider<IPresenterFragmentReceiver> presenterProvider) {
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<FragmentReceiver> create(Provider<IPresenterFragmentReceiver> presenterProvider) {
    return new FragmentReceiver_MembersInjector(presenterProvider);
  }

  @Override
  public void injectMembers(FragmentReceiver instance) {
    injectPresenter(instance, presenterProvider.get());
  }

  /**
   * Overwrites any earlier presenter, so calling it twice keeps only the second value.
   */
  public static void injectPresenter(FragmentReceiver instance, IPresenterFragmentReceiver presenter) {
    instance.presenter = presenter;
  }
}
