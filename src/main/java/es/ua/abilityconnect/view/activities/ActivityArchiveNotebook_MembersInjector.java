/*
 * Sets the presenterActivity field of an ActivityArchiveNotebook through Dagger's MembersInjector
 * contract. create wraps a provider of IPresenterArchiveNotebook. injectMembers asks that provider
 * for an instance on each call and passes it to the static injectPresenterActivity, which writes
 * the field. The activity therefore holds whatever implementation the provider supplies.
 */
package es.ua.abilityconnect.view.activities;

import dagger.MembersInjector;

import es.ua.abilityconnect.presenter.interfaces.IPresenterArchiveNotebook;

import javax.inject.Provider;

public final class ActivityArchiveNotebook_MembersInjector implements MembersInjector<ActivityArchiveNotebook> {
  private final Provider<IPresenterArchiveNotebook> presenterActivityProvider;

  public ActivityArchiveNotebook_MembersInjector(Provider<IPresenterArchiveNotebook> presenterActivityProvider) {
    this.presenterActivityProvider = presenterActivityProvider;
  }

  public static MembersInjector<ActivityArchiveNotebook> create(Provider<IPresenterArchiveNotebook> presenterActivityProvider) {
      return new ActivityArchiveNotebook_MembersInjector(presenterActivityProvider);
  }

  @Override
  public void injectMembers(ActivityArchiveNotebook instance) {
    injectPresenterActivity(instance, presenterActivityProvider.get());
  }

  public static void injectPresenterActivity(ActivityArchiveNotebook instance, IPresenterArchiveNotebook presenterActivity) {
    instance.presenterActivity = presenterActivity;
  }
}
