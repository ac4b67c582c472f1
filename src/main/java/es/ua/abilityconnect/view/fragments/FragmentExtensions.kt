package es.ua.abilityconnect.view.fragments

import android.support.v4.app.Fragment
import android.view.View

/**
 * The fragment's view, which must exist: Fragment.requireView() of later support libraries, which 28.0.0 lacks.
 */
fun Fragment.requireView(): View = view ?: throw IllegalStateException("Fragment $this has no view")
