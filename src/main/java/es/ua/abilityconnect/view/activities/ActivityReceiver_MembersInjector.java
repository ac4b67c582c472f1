/*
 * Fills the presenterActivity field of an ActivityReceiver as a Dagger MembersInjector. create
 * wraps a Provider; each injectMembers call takes a fresh value from that Provider and hands it to
 * injectPresenterActivity. That method assigns the field directly, so the field must be accessible
 * from this package.
 */
package es.ua.abilityconnect.view.activities;

import dagger.MembersInjector;

import es.ua.abilityconnect.presenter.interfaces.IPresenterActivityReceiver;

import javax.inject.Provider;

public final class ActivityReceiver_MembersInjector implements MembersInjector<ActivityReceiver> {
  private final Provider<IPresenterActivityReceiver> presenterActivityProvider;

  public ActivityReceiver_MembersInjector(
      Provider<IPresenterActivityReceiver> presenterActivityProvider) {
    this.presenterActivityProvider = presenterActivityProvider;
  }

  public static MembersInjector<ActivityReceiver> create(
      Provider<IPresenterActivityReceiver> presenterActivityProvider) {
    return new ActivityReceiver_MembersInjector(presenterActivityProvider);
  }

  @Override
  public void injectMembers(ActivityReceiver instance) {
    injectPresenterActivity(instance, presenterActivityProvider.get());
  }

  /**
   * Static so the assignment can be done with an already obtained presenter, without going through
   * a Provider.
   */
  public static void injectPresenterActivity(
      ActivityReceiver instance, IPresenterActivityReceiver presenterActivity) {
    instance.presenterActivity = presenterActivity;
  }
}
