/*
 * Fills a FragmentArchive's presenter and adapter fields from two providers. injectMembers asks
 * each provider in turn, presenter first and then adapter, and passes the values to the static
 * setters. Each setter writes straight into a field, so both fields must be reachable from this
 * package.
 */
package es.ua.abilityconnect.view.fragments;

import dagger.MembersInjector;

import es.ua.abilityconnect.model.adapters.ArchiveAdapter;
import es.ua.abilityconnect.presenter.interfaces.IPresenterArchive;

import javax.inject.Provider;

public final class FragmentArchive_MembersInjector implements MembersInjector<FragmentArchive> {
  private final Provider<IPresenterArchive> presenterProvider;

  private final Provider<ArchiveAdapter> mAdapterProvider;

  public FragmentArchive_MembersInjector(Provider<IPresenterArchive> presenterProvider,
      Provider<ArchiveAdapter> mAdapterProvider) {
    this.presenterProvider = presenterProvider;
    this.mAdapterProvider = mAdapterProvider;
  }

  public static MembersInjector<FragmentArchive> create(
      Provider<IPresenterArchive> presenterProvider, Provider<ArchiveAdapter> mAdapterProvider) {
    return new FragmentArchive_MembersInjector(presenterProvider, mAdapterProvider);
  }

  @Override
  public void injectMembers(FragmentArchive instance) {
    injectPresenter(instance, presenterProvider.get());
    // The adapter is fetched only after the presenter has been assigned. A provider that fails
    // here leaves the presenter already set.
    injectMAdapter(instance, mAdapterProvider.get());
  }

  public static void injectPresenter(FragmentArchive instance, IPresenterArchive presenter) {
    instance.presenter = presenter;
  }

  public static void injectMAdapter(FragmentArchive instance, ArchiveAdapter mAdapter) {
    instance.mAdapter = mAdapter;
  }
}
