/*
 * Declares a custom Dagger scope annotation that is kept at runtime.
 */
package es.ua.abilityconnect.di.scopes

import javax.inject.Scope

import kotlin.annotation.AnnotationRetention

@Scope
@Retention(AnnotationRetention.RUNTIME)
annotation class ScopeActivityMain
