/*
 * Binds the main screen: its context, its view, a presenter and a SectionsPagerAdapter over the
 * FragmentManager passed in. Both objects are built in the constructor, so one module instance
 * yields one of each.
 */
package es.ua.abilityconnect.di.modules

import android.content.Context
import android.support.v4.app.FragmentManager

import dagger.Module
import dagger.Provides

import es.ua.abilityconnect.model.adapters.SectionsPagerAdapter
import es.ua.abilityconnect.presenter.interfaces.IPresenterMain
import es.ua.abilityconnect.presenter.presenter.PresenterMain
import es.ua.abilityconnect.view.interfaces.activities.IActivityMain

import java.lang.ref.WeakReference

import javax.inject.Singleton

@Module
class ModuleActivityMain(
        val context: Context,
        val view: IActivityMain,
        val fragmentManager: FragmentManager) {

    /**
     * The weak reference keeps the presenter from holding the view in memory.
     */
    val presenter: IPresenterMain = PresenterMain(context, WeakReference(view))
    /**
     * Tied to the FragmentManager given at construction.
     */
    val pagerAdapter: SectionsPagerAdapter = SectionsPagerAdapter(fragmentManager)

    @Singleton
    @Provides
    fun providesIActivityMain(): IActivityMain = view

    @Singleton
    @Provides
    fun providesContext(): Context = context

    @Singleton
    @Provides
    fun providesSectionsPagerAdapter(): SectionsPagerAdapter = pagerAdapter

    @Singleton
    @Provides
    fun providesIPresenterMain(): IPresenterMain = presenter

}
