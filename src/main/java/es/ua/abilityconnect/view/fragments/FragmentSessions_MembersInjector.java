/*
 * Sets the presenter field of a FragmentSessions instance from a Dagger Provider. The provider is
 * stored when the injector is built, and each injectMembers call asks it for an instance with
 * get() and passes that instance to the static injectPresenter.
 */
package es.ua.abilityconnect.view.fragments;

import dagger.MembersInjector;

import es.ua.abilityconnect.presenter.interfaces.IPresenterSessions;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class FragmentSessions_MembersInjector implements MembersInjector<FragmentSessions> {
  private final Provider<IPresenterSessions> presenterProvider;

  public FragmentSessions_MembersInjector(Provider<IPresenterSessions> presenterProvider) {
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<FragmentSessions> create(
      Provider<IPresenterSessions> presenterProvider) {
    return new FragmentSessions_MembersInjector(presenterProvider);
  }

  @Override
  public void injectMembers(FragmentSessions instance) {
    injectPresenter(instance, presenterProvider.get());
  }

  // Writes the field directly, so the field cannot be private, and this method can also be called
  // on its own.
  public static void injectPresenter(FragmentSessions instance, IPresenterSessions presenter) {
    instance.presenter = presenter;
  }
}
