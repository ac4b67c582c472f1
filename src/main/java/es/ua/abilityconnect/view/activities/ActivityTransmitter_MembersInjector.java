/*
 * Fills the activity's presenterActivity field from a provider. injectMembers asks the provider
 * for a value on each call, and the static injectPresenterActivity assigns it to the field
 * directly. The field must therefore be reachable from this package.
 */
package es.ua.abilityconnect.view.activities;

import dagger.MembersInjector;

import es.ua.abilityconnect.presenter.interfaces.IPresenterActivityTransmitter;

import javax.inject.Provider;

public final class ActivityTransmitter_MembersInjector implements MembersInjector<ActivityTransmitter> {
  private final Provider<IPresenterActivityTransmitter> presenterActivityProvider;

  public ActivityTransmitter_MembersInjector(
      Provider<IPresenterActivityTransmitter> presenterActivityProvider) {
    this.presenterActivityProvider = presenterActivityProvider;
  }

  public static MembersInjector<ActivityTransmitter> create(
      Provider<IPresenterActivityTransmitter> presenterActivityProvider) {
    return new ActivityTransmitter_MembersInjector(presenterActivityProvider);
  }

  @Override
  public void injectMembers(ActivityTransmitter instance) {
    injectPresenterActivity(instance, presenterActivityProvider.get());
  }

  public static void injectPresenterActivity(ActivityTransmitter instance,
      IPresenterActivityTransmitter presenterActivity) {
    instance.presenterActivity = presenterActivity;
  }
}
