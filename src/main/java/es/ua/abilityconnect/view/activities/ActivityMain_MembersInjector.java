/*
 * Fills `ActivityMain`'s `presenter` and `mSectionsPagerAdapter` fields from two `javax.inject`
 * providers. Each `injectMembers` call asks each provider for a value, the presenter first and
 * then the adapter. It then assigns the values through the static helpers, which write the fields
 * directly, so the fields must be visible from this package.
 */
package es.ua.abilityconnect.view.activities;

import dagger.MembersInjector;

import es.ua.abilityconnect.model.adapters.SectionsPagerAdapter;
import es.ua.abilityconnect.presenter.interfaces.IPresenterMain;

import javax.inject.Provider;

public final class ActivityMain_MembersInjector implements MembersInjector<ActivityMain> {
  private final Provider<IPresenterMain> presenterProvider;

  private final Provider<SectionsPagerAdapter> mSectionsPagerAdapterProvider;

  public ActivityMain_MembersInjector(
      Provider<IPresenterMain> presenterProvider,
      Provider<SectionsPagerAdapter> mSectionsPagerAdapterProvider) {
    this.presenterProvider = presenterProvider;
    this.mSectionsPagerAdapterProvider = mSectionsPagerAdapterProvider;
  }

  public static MembersInjector<ActivityMain> create(
      Provider<IPresenterMain> presenterProvider,
      Provider<SectionsPagerAdapter> mSectionsPagerAdapterProvider) {
    return new ActivityMain_MembersInjector(presenterProvider, mSectionsPagerAdapterProvider);
  }

  @Override
  public void injectMembers(ActivityMain instance) {
    // `get()` is called on every injection, so whether instances are shared depends on the
    // providers' scope.
    injectPresenter(instance, presenterProvider.get());
    injectMSectionsPagerAdapter(instance, mSectionsPagerAdapterProvider.get());
  }

  public static void injectPresenter(ActivityMain instance, IPresenterMain presenter) {
    instance.presenter = presenter;
  }

  public static void injectMSectionsPagerAdapter(
      ActivityMain instance, SectionsPagerAdapter mSectionsPagerAdapter) {
    instance.mSectionsPagerAdapter = mSectionsPagerAdapter;
  }
}
