/*
 * Binds the archive fragment: its context, its view, one presenter and list adapters that use that
 * presenter. None of these provide methods carries a scope annotation.
 */
package es.ua.abilityconnect.di.modules

import android.content.Context

import dagger.Module
import dagger.Provides

import es.ua.abilityconnect.model.adapters.ArchiveAdapter
import es.ua.abilityconnect.presenter.interfaces.IPresenterArchive
import es.ua.abilityconnect.presenter.presenter.PresenterArchive
import es.ua.abilityconnect.view.interfaces.fragments.IFragmentArchive

import java.lang.ref.WeakReference

@Module
class ModuleFragmentArchive(
        val context: Context,
        val view: IFragmentArchive) {

    val presenter: IPresenterArchive = PresenterArchive(context, WeakReference(view))

    @Provides
    fun providesIFragmentArchive(): IFragmentArchive = view

    @Provides
    fun providesContext(): Context = context

    /**
     * Built again on each call, so two injections get two ArchiveAdapter objects that share one
     * presenter.
     */
    @Provides
    fun providesArchiveAdapter(): ArchiveAdapter = ArchiveAdapter(context, providesIPresenterArchive())

    @Provides
    fun providesIPresenterArchive(): IPresenterArchive = presenter

}
