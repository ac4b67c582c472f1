/*
 * Wires the app's screens and presenters to their dependencies. A root component with no state of
 * its own hands out one child component per screen or presenter through its overloaded plus
 * methods. Each child checks that the module passed to plus is not null, keeps it, and on inject
 * writes values from that module into the target's fields through the matching members-injector
 * helpers. The activity children wrap their module factories in DoubleCheck, so one child returns
 * the same presenter on every inject. The fragment and speech-recognizer children call the
 * module's provide method again on every inject, and a caller must obtain a child through plus
 * before calling its inject.
 */
package es.ua.abilityconnect.di.components;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import es.ua.abilityconnect.di.DaggerToApplication;
import es.ua.abilityconnect.di.modules.ApplicationModule;
import es.ua.abilityconnect.di.modules.ModuleActivityArchiveNotebook;
import es.ua.abilityconnect.di.modules.ModuleActivityArchiveNotebook_ProvidesIPresenterArchiveNotebookFactory;
import es.ua.abilityconnect.di.modules.ModuleActivityMain;
import es.ua.abilityconnect.di.modules.ModuleActivityMain_ProvidesIPresenterMainFactory;
import es.ua.abilityconnect.di.modules.ModuleActivityMain_ProvidesSectionsPagerAdapterFactory;
import es.ua.abilityconnect.di.modules.ModuleActivityReceiver;
import es.ua.abilityconnect.di.modules.ModuleActivityReceiver_ProvidesIPresenterReceiverFactory;
import es.ua.abilityconnect.di.modules.ModuleActivityTransmitter;
import es.ua.abilityconnect.di.modules.ModuleActivityTransmitter_ProvidesIPresenterTransmitterFactory;
import es.ua.abilityconnect.di.modules.ModuleFragmentArchive;
import es.ua.abilityconnect.di.modules.ModuleFragmentArchive_ProvidesArchiveAdapterFactory;
import es.ua.abilityconnect.di.modules.ModuleFragmentArchive_ProvidesIPresenterArchiveFactory;
import es.ua.abilityconnect.di.modules.ModuleFragmentNotebook;
import es.ua.abilityconnect.di.modules.ModuleFragmentNotebookTransmitter;
import es.ua.abilityconnect.di.modules.ModuleFragmentNotebookTransmitter_ProvidesIPresenterNotebookTransmitterFactory;
import es.ua.abilityconnect.di.modules.ModuleFragmentNotebookTransmitter_ProvidesIPresenterSpeechRecognizerFactory;
import es.ua.abilityconnect.di.modules.ModuleFragmentNotebook_ProvidesIPresenterNotebookFactory;
import es.ua.abilityconnect.di.modules.ModuleFragmentNotebook_ProvidesISpeechRecognizerPresenterFactory;
import es.ua.abilityconnect.di.modules.ModuleFragmentReceiver;
import es.ua.abilityconnect.di.modules.ModuleFragmentReceiverWord;
import es.ua.abilityconnect.di.modules.ModuleFragmentReceiverWord_ProvidesIPresenterFragmentReceiverFactory;
import es.ua.abilityconnect.di.modules.ModuleFragmentReceiver_ProvidesIPresenterFragmentReceiverFactory;
import es.ua.abilityconnect.di.modules.ModuleFragmentSessions;
import es.ua.abilityconnect.di.modules.ModuleFragmentSessions_ProvidesIPresenterSessionsFactory;
import es.ua.abilityconnect.di.modules.ModuleSpeechRecognizerPresenter;
import es.ua.abilityconnect.di.modules.ModuleSpeechRecognizerPresenter_ProvidesHandlerFactory;
import es.ua.abilityconnect.di.subcomponents.ComponentActivityArchiveNotebook;
import es.ua.abilityconnect.di.subcomponents.ComponentActivityMain;
import es.ua.abilityconnect.di.subcomponents.ComponentActivityReceiver;
import es.ua.abilityconnect.di.subcomponents.ComponentActivityTransmitter;
import es.ua.abilityconnect.di.subcomponents.ComponentFragmentArchive;
import es.ua.abilityconnect.di.subcomponents.ComponentFragmentNotebook;
import es.ua.abilityconnect.di.subcomponents.ComponentFragmentNotebookTransmitter;
import es.ua.abilityconnect.di.subcomponents.ComponentFragmentReceiver;
import es.ua.abilityconnect.di.subcomponents.ComponentFragmentReceiverWord;
import es.ua.abilityconnect.di.subcomponents.ComponentFragmentSessions;
import es.ua.abilityconnect.di.subcomponents.ComponentSpeechRecognizerPresenter;
import es.ua.abilityconnect.model.adapters.SectionsPagerAdapter;
import es.ua.abilityconnect.presenter.interfaces.IPresenterActivityReceiver;
import es.ua.abilityconnect.presenter.interfaces.IPresenterActivityTransmitter;
import es.ua.abilityconnect.presenter.interfaces.IPresenterArchiveNotebook;
import es.ua.abilityconnect.presenter.interfaces.IPresenterMain;
import es.ua.abilityconnect.presenter.presenter.PresenterSpeechRecognizer;
import es.ua.abilityconnect.presenter.presenter.PresenterSpeechRecognizer_MembersInjector;
import es.ua.abilityconnect.view.activities.ActivityArchiveNotebook;
import es.ua.abilityconnect.view.activities.ActivityArchiveNotebook_MembersInjector;
import es.ua.abilityconnect.view.activities.ActivityMain;
import es.ua.abilityconnect.view.activities.ActivityMain_MembersInjector;
import es.ua.abilityconnect.view.activities.ActivityReceiver;
import es.ua.abilityconnect.view.activities.ActivityReceiver_MembersInjector;
import es.ua.abilityconnect.view.activities.ActivityTransmitter;
import es.ua.abilityconnect.view.activities.ActivityTransmitter_MembersInjector;
import es.ua.abilityconnect.view.fragments.FragmentArchive;
import es.ua.abilityconnect.view.fragments.FragmentArchive_MembersInjector;
import es.ua.abilityconnect.view.fragments.FragmentNotebook;
import es.ua.abilityconnect.view.fragments.FragmentNotebook_MembersInjector;
import es.ua.abilityconnect.view.fragments.FragmentReceiver;
import es.ua.abilityconnect.view.fragments.FragmentReceiverWord;
import es.ua.abilityconnect.view.fragments.FragmentReceiverWord_MembersInjector;
import es.ua.abilityconnect.view.fragments.FragmentReceiver_MembersInjector;
import es.ua.abilityconnect.view.fragments.FragmentSessions;
import es.ua.abilityconnect.view.fragments.FragmentSessions_MembersInjector;
import es.ua.abilityconnect.view.fragments.FragmentTransmitter;
import es.ua.abilityconnect.view.fragments.FragmentTransmitter_MembersInjector;

import javax.inject.Provider;

/**
 * Root of the graph: it has no fields and builds nothing itself, so every plus call depends only
 * on the module argument it receives.
 */
public final class DaggerApplicationComponent implements ApplicationComponent {
  /**
   * The builder is accepted but never read, because the Builder carries no configuration to copy.
   */
  private DaggerApplicationComponent(Builder builder) {  }
  
  /**
   * Entry point that returns a fresh Builder; the private Builder constructor makes this and
   * create the only ways to obtain one.
   */
  public static Builder builder() {
    return new Builder();
  }
  
  /**
   * Shortcut equal to builder().build(); since the Builder holds no state, both paths give
   * equivalent roots.
   */
  public static ApplicationComponent create() {
    return new Builder().build();
  }

  /**
   * Each call creates a new child with its own cached providers. Two calls to plus therefore give
   * two children whose presenters are separate, while repeated inject calls on one child share a
   * presenter.
   */
  @Override
  public ComponentActivityMain plus(ModuleActivityMain module) {
    return new ComponentActivityMainImpl(module);
  }

  /**
   * Returns a child without cached providers, so the sessions presenter is requested from the
   * module anew on each inject.
   */
  @Override
  public ComponentFragmentSessions plus(
      ModuleFragmentSessions moduleFragmentSessions) {
    return new ComponentFragmentSessionsImpl(moduleFragmentSessions);
  }

  @Override
  public ComponentFragmentArchive plus(
      ModuleFragmentArchive moduleFragmentArchive) {
    return new ComponentFragmentArchiveImpl(moduleFragmentArchive);
  }

  /**
   * The notebook child fills two fields of the fragment, each from its own module method.
   */
  @Override
  public ComponentFragmentNotebook plus(
      ModuleFragmentNotebook moduleFragmentNotebook) {
    return new ComponentFragmentNotebookImpl(moduleFragmentNotebook);
  }

  /**
   * Unlike the other children, this one injects into a presenter rather than a view, supplying its
   * incoming handler.
   */
  @Override
  public ComponentSpeechRecognizerPresenter plus(
      ModuleSpeechRecognizerPresenter moduleSpeechRecognizerPresenter) {
    return new ComponentSpeechRecognizerPresenterImpl(moduleSpeechRecognizerPresenter);
  }

  @Override
  public ComponentActivityTransmitter plus(
      ModuleActivityTransmitter moduleActivityTransmitter) {
    return new ComponentActivityTransmitterImpl(moduleActivityTransmitter);
  }

  /**
   * The module name says notebook transmitter, but the child it returns injects
   * FragmentTransmitter.
   */
  @Override
  public ComponentFragmentNotebookTransmitter plus(
      ModuleFragmentNotebookTransmitter moduleFragmentNotebookTransmitter) {
    return new ComponentFragmentNotebookTransmitterImpl(moduleFragmentNotebookTransmitter);
  }

  @Override
  public ComponentActivityArchiveNotebook plus(
      ModuleActivityArchiveNotebook moduleActivityArchiveNotebook) {
    return new ComponentActivityArchiveNotebookImpl(moduleActivityArchiveNotebook);
  }

  @Override
  public ComponentActivityReceiver plus(
      ModuleActivityReceiver moduleActivityReceiver) {
    return new ComponentActivityReceiverImpl(moduleActivityReceiver);
  }

  @Override
  public ComponentFragmentReceiver plus(
      ModuleFragmentReceiver moduleFragmentReceiver) {
    return new ComponentFragmentReceiverImpl(moduleFragmentReceiver);
  }

  /**
   * Separate from the FragmentReceiver child above: it takes its own module type and targets
   * FragmentReceiverWord.
   */
  @Override
  public ComponentFragmentReceiverWord plus(
      ModuleFragmentReceiverWord moduleFragmentReceiverWord) {
    return new ComponentFragmentReceiverWordImpl(moduleFragmentReceiverWord);
  }

  /**
   * Writes nothing to the application object. The call exists only to satisfy ApplicationComponent
   * and has no effect.
   */
  @Override
  public void inject(DaggerToApplication daggerToApplication) {
  }


  /**
   * Carries no state; build can be called any number of times, and each call returns an
   * independent root.
   */
  public static final class Builder {
    private Builder() {
    }
    
    public ApplicationComponent build() {
      return new DaggerApplicationComponent(this);
    }
    
    /**
     * @deprecated This module is declared, but an instance is not used in the component. This method is a no-op.
     */
    @Deprecated
    public Builder applicationModule(ApplicationModule applicationModule) {
      // The module is discarded, yet the null check still runs, so passing null throws
      // NullPointerException.
      Preconditions.checkNotNull(applicationModule);
      return this;
    }
  }

  /**
   * Child for the main activity. It keeps two DoubleCheck providers, so every ActivityMain
   * injected by this child receives the same presenter and pager adapter.
   */
  private final class ComponentActivityMainImpl implements ComponentActivityMain {
    private ModuleActivityMain moduleActivityMain;

    private Provider<IPresenterMain> providesIPresenterMainProvider;

    private Provider<SectionsPagerAdapter> providesSectionsPagerAdapterProvider;

    private ComponentActivityMainImpl(ModuleActivityMain module) {
      initialize(module);
    }
    
    /**
     * Runs once, from the constructor, so the providers are fixed for the life of this child.
     */
    private void initialize(ModuleActivityMain module) {
      // The null check comes before the factories are built, so a null module fails here at
      // creation rather than later on the first get.
      this.moduleActivityMain = Preconditions.checkNotNull(module);
      // DoubleCheck calls the module's presenter method on the first get only and returns that
      // object afterwards. Injecting two ActivityMain instances through this child hands both the
      // same presenter.
      this.providesIPresenterMainProvider = DoubleCheck.provider(ModuleActivityMain_ProvidesIPresenterMainFactory.create(module));
      this.providesSectionsPagerAdapterProvider = DoubleCheck.provider(ModuleActivityMain_ProvidesSectionsPagerAdapterFactory.create(module));
    }

    @Override
    public void inject(ActivityMain activityMain) {
      injectActivityMain(activityMain);
    }

    /**
     * Sets the presenter first and then the pager adapter, each read from its cached provider. The
     * returned instance is the argument itself, and inject ignores it.
     */
    private ActivityMain injectActivityMain(ActivityMain instance) {
      ActivityMain_MembersInjector.injectPresenter(instance, providesIPresenterMainProvider.get());
      ActivityMain_MembersInjector.injectMSectionsPagerAdapter(instance, providesSectionsPagerAdapterProvider.get());
      return instance;
    }
  }

  /**
   * Child for the sessions fragment; it stores only the module and builds no providers.
   */
  private final class ComponentFragmentSessionsImpl implements ComponentFragmentSessions {
    private ModuleFragmentSessions moduleFragmentSessions;

    private ComponentFragmentSessionsImpl(ModuleFragmentSessions module) {
      initialize(module);
    }
    
    /**
     * Stores the module after a null check; inject reads it later, so this must run before inject,
     * which the constructor guarantees.
     */
    private void initialize(ModuleFragmentSessions module) {
      this.moduleFragmentSessions = Preconditions.checkNotNull(module);
    }

    @Override
    public void inject(FragmentSessions fragmentSessions) {
      injectFragmentSessions(fragmentSessions);
    }

    /**
     * Calls the module's presenter method directly, with no caching in this class, so each inject
     * triggers one call to the module.
     */
    private FragmentSessions injectFragmentSessions(FragmentSessions instance) {
      FragmentSessions_MembersInjector.injectPresenter(instance, ModuleFragmentSessions_ProvidesIPresenterSessionsFactory.proxyProvidesIPresenterSessions(moduleFragmentSessions));
      return instance;
    }
  }

  /**
   * Child for the archive fragment, supplying both a presenter and a list adapter from the module.
   */
  private final class ComponentFragmentArchiveImpl implements ComponentFragmentArchive {
    private ModuleFragmentArchive moduleFragmentArchive;

    private ComponentFragmentArchiveImpl(ModuleFragmentArchive module) {
      initialize(module);
    }
    
    private void initialize(ModuleFragmentArchive module) {
      this.moduleFragmentArchive = Preconditions.checkNotNull(module);
    }

    @Override
    public void inject(FragmentArchive fragmentArchive) {
      injectFragmentArchive(fragmentArchive);
    }

    /**
     * Two independent module calls, presenter first and adapter second; nothing here links the
     * adapter to the presenter.
     */
    private FragmentArchive injectFragmentArchive(FragmentArchive instance) {
      FragmentArchive_MembersInjector.injectPresenter(instance, ModuleFragmentArchive_ProvidesIPresenterArchiveFactory.proxyProvidesIPresenterArchive(moduleFragmentArchive));
      FragmentArchive_MembersInjector.injectMAdapter(instance, ModuleFragmentArchive_ProvidesArchiveAdapterFactory.proxyProvidesArchiveAdapter(moduleFragmentArchive));
      return instance;
    }
  }

  /**
   * Child for the notebook fragment, with no cached providers.
   */
  private final class ComponentFragmentNotebookImpl implements ComponentFragmentNotebook {
    private ModuleFragmentNotebook moduleFragmentNotebook;

    private ComponentFragmentNotebookImpl(ModuleFragmentNotebook module) {
      initialize(module);
    }
    
    private void initialize(ModuleFragmentNotebook module) {
      this.moduleFragmentNotebook = Preconditions.checkNotNull(module);
    }

    @Override
    public void inject(FragmentNotebook fragmentNotebook) {
      injectFragmentNotebook(fragmentNotebook);
    }

    /**
     * The presenter and the speech-recognizer presenter come from separate module methods, each
     * called once per inject.
     */
    private FragmentNotebook injectFragmentNotebook(FragmentNotebook instance) {
      FragmentNotebook_MembersInjector.injectPresenter(instance, ModuleFragmentNotebook_ProvidesIPresenterNotebookFactory.proxyProvidesIPresenterNotebook(moduleFragmentNotebook));
      FragmentNotebook_MembersInjector.injectMSpeechPresenterSpeechRecognizer(instance, ModuleFragmentNotebook_ProvidesISpeechRecognizerPresenterFactory.proxyProvidesISpeechRecognizerPresenter(moduleFragmentNotebook));
      return instance;
    }
  }

  /**
   * Child whose target is PresenterSpeechRecognizer itself; it gives that presenter its incoming
   * handler.
   */
  private final class ComponentSpeechRecognizerPresenterImpl implements ComponentSpeechRecognizerPresenter {
    private ModuleSpeechRecognizerPresenter moduleSpeechRecognizerPresenter;

    private ComponentSpeechRecognizerPresenterImpl(ModuleSpeechRecognizerPresenter module) {
      initialize(module);
    }
    
    private void initialize(ModuleSpeechRecognizerPresenter module) {
      this.moduleSpeechRecognizerPresenter = Preconditions.checkNotNull(module);
    }

    @Override
    public void inject(PresenterSpeechRecognizer presenterSpeechRecognizer) {
      injectPresenterSpeechRecognizer(presenterSpeechRecognizer);
    }

    /**
     * The handler is requested from the module each time this runs, so injecting two presenters
     * makes two module calls.
     */
    private PresenterSpeechRecognizer injectPresenterSpeechRecognizer(PresenterSpeechRecognizer instance) {
      PresenterSpeechRecognizer_MembersInjector.injectIncomingHandler(instance, ModuleSpeechRecognizerPresenter_ProvidesHandlerFactory.proxyProvidesHandler(moduleSpeechRecognizerPresenter));
      return instance;
    }
  }

  /**
   * Child for the transmitter activity. Like the main activity child, it caches its presenter per
   * child instance.
   */
  private final class ComponentActivityTransmitterImpl implements ComponentActivityTransmitter {
    private ModuleActivityTransmitter moduleActivityTransmitter;

    private Provider<IPresenterActivityTransmitter> providesIPresenterTransmitterProvider;

    private ComponentActivityTransmitterImpl(ModuleActivityTransmitter module) {
      initialize(module);
    }
    
    private void initialize(ModuleActivityTransmitter module) {
      this.moduleActivityTransmitter = Preconditions.checkNotNull(module);
      // Wrapped in DoubleCheck, so only the first get on this child calls the module and later
      // injects reuse that presenter.
      this.providesIPresenterTransmitterProvider = DoubleCheck.provider(ModuleActivityTransmitter_ProvidesIPresenterTransmitterFactory.create(module));
    }

    @Override
    public void inject(ActivityTransmitter activityTransmitter) {
      injectActivityTransmitter(activityTransmitter);
    }

    /**
     * Reads the cached provider, so repeated injects through one child give the same presenter to
     * each activity.
     */
    private ActivityTransmitter injectActivityTransmitter(ActivityTransmitter instance) {
      ActivityTransmitter_MembersInjector.injectPresenterActivity(instance, providesIPresenterTransmitterProvider.get());
      return instance;
    }
  }

  /**
   * Child built from the notebook-transmitter module whose target is FragmentTransmitter; neither
   * of its values is cached.
   */
  private final class ComponentFragmentNotebookTransmitterImpl implements ComponentFragmentNotebookTransmitter {
    private ModuleFragmentNotebookTransmitter moduleFragmentNotebookTransmitter;

    private ComponentFragmentNotebookTransmitterImpl(ModuleFragmentNotebookTransmitter module) {
      initialize(module);
    }
    
    private void initialize(ModuleFragmentNotebookTransmitter module) {
      this.moduleFragmentNotebookTransmitter = Preconditions.checkNotNull(module);
    }

    @Override
    public void inject(FragmentTransmitter fragmentTransmitter) {
      injectFragmentTransmitter(fragmentTransmitter);
    }

    /**
     * Sets the presenter first and then the speech-recognizer presenter, each from its own module
     * method and called fresh on every inject.
     */
    private FragmentTransmitter injectFragmentTransmitter(FragmentTransmitter instance) {
      FragmentTransmitter_MembersInjector.injectPresenter(instance, ModuleFragmentNotebookTransmitter_ProvidesIPresenterNotebookTransmitterFactory.proxyProvidesIPresenterNotebookTransmitter(moduleFragmentNotebookTransmitter));
      FragmentTransmitter_MembersInjector.injectMSpeechPresenterSpeechRecognizer(instance, ModuleFragmentNotebookTransmitter_ProvidesIPresenterSpeechRecognizerFactory.proxyProvidesIPresenterSpeechRecognizer(moduleFragmentNotebookTransmitter));
      return instance;
    }
  }

  /**
   * Child for the archive-notebook activity, with one presenter cached per child instance.
   */
  private final class ComponentActivityArchiveNotebookImpl implements ComponentActivityArchiveNotebook {
    private ModuleActivityArchiveNotebook moduleActivityArchiveNotebook;

    private Provider<IPresenterArchiveNotebook> providesIPresenterArchiveNotebookProvider;

    private ComponentActivityArchiveNotebookImpl(ModuleActivityArchiveNotebook module) {
      initialize(module);
    }
    
    private void initialize(ModuleActivityArchiveNotebook module) {
      this.moduleActivityArchiveNotebook = Preconditions.checkNotNull(module);
      // The first get calls the module and later gets return that same presenter, so the activity
      // sees one presenter for the life of this child.
      this.providesIPresenterArchiveNotebookProvider = DoubleCheck.provider(ModuleActivityArchiveNotebook_ProvidesIPresenterArchiveNotebookFactory.create(module));
    }

    @Override
    public void inject(ActivityArchiveNotebook activityArchiveNotebook) {
      injectActivityArchiveNotebook(activityArchiveNotebook);
    }

    /**
     * Assigns the activity-level presenter field from the cached provider and returns the same
     * instance.
     */
    private ActivityArchiveNotebook injectActivityArchiveNotebook(ActivityArchiveNotebook instance) {
      ActivityArchiveNotebook_MembersInjector.injectPresenterActivity(instance, providesIPresenterArchiveNotebookProvider.get());
      return instance;
    }
  }

  /**
   * Child for the receiver activity, following the same cached-presenter pattern as the other
   * activity children.
   */
  private final class ComponentActivityReceiverImpl implements ComponentActivityReceiver {
    private ModuleActivityReceiver moduleActivityReceiver;

    private Provider<IPresenterActivityReceiver> providesIPresenterReceiverProvider;

    private ComponentActivityReceiverImpl(ModuleActivityReceiver module) {
      initialize(module);
    }
    
    private void initialize(ModuleActivityReceiver module) {
      this.moduleActivityReceiver = Preconditions.checkNotNull(module);
      // DoubleCheck makes the module's receiver presenter method run at most once for this child.
      this.providesIPresenterReceiverProvider = DoubleCheck.provider(ModuleActivityReceiver_ProvidesIPresenterReceiverFactory.create(module));
    }

    @Override
    public void inject(ActivityReceiver activityReceiver) {
      injectActivityReceiver(activityReceiver);
    }

    /**
     * Every ActivityReceiver injected by this child gets the one presenter held by the provider.
     */
    private ActivityReceiver injectActivityReceiver(ActivityReceiver instance) {
      ActivityReceiver_MembersInjector.injectPresenterActivity(instance, providesIPresenterReceiverProvider.get());
      return instance;
    }
  }

  /**
   * Child for the receiver fragment; the presenter is fetched from the module per inject, with no
   * caching.
   */
  private final class ComponentFragmentReceiverImpl implements ComponentFragmentReceiver {
    private ModuleFragmentReceiver moduleFragmentReceiver;

    private ComponentFragmentReceiverImpl(ModuleFragmentReceiver module) {
      initialize(module);
    }
    
    private void initialize(ModuleFragmentReceiver module) {
      this.moduleFragmentReceiver = Preconditions.checkNotNull(module);
    }

    @Override
    public void inject(FragmentReceiver fragmentReceiver) {
      injectFragmentReceiver(fragmentReceiver);
    }

    /**
     * One module call per inject fills the fragment's presenter field.
     */
    private FragmentReceiver injectFragmentReceiver(FragmentReceiver instance) {
      FragmentReceiver_MembersInjector.injectPresenter(instance, ModuleFragmentReceiver_ProvidesIPresenterFragmentReceiverFactory.proxyProvidesIPresenterFragmentReceiver(moduleFragmentReceiver));
      return instance;
    }
  }

  /**
   * Child for the word receiver fragment, independent of the receiver fragment child and built
   * from its own module.
   */
  private final class ComponentFragmentReceiverWordImpl implements ComponentFragmentReceiverWord {
    private ModuleFragmentReceiverWord moduleFragmentReceiverWord;

    private ComponentFragmentReceiverWordImpl(ModuleFragmentReceiverWord module) {
      initialize(module);
    }
    
    private void initialize(ModuleFragmentReceiverWord module) {
      this.moduleFragmentReceiverWord = Preconditions.checkNotNull(module);
    }

    @Override
    public void inject(FragmentReceiverWord fragmentReceiverWord) {
      injectFragmentReceiverWord(fragmentReceiverWord);
    }

    /**
     * Reads the word module's presenter method on every inject, so nothing is shared between
     * fragments here apart from what that module itself returns.
     */
    private FragmentReceiverWord injectFragmentReceiverWord(FragmentReceiverWord instance) {
      FragmentReceiverWord_MembersInjector.injectPresenter(instance, ModuleFragmentReceiverWord_ProvidesIPresenterFragmentReceiverFactory.proxyProvidesIPresenterFragmentReceiver(moduleFragmentReceiverWord));
      return instance;
    }
  }
}
