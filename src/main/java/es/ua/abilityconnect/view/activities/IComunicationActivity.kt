/*
 * Screen callbacks for a terms switch and opening the terms.
 */
package es.ua.abilityconnect.view.activities

interface IComunicationActivity {
    fun setStateSwitchTerms(state: Boolean)
    fun launchTerms()
}
