/*
 * Holds the chosen campaign id, compared at each bind and starting at -1.
 */
package mx.Welvator.EverestApp.adapters

var campaignSelected = -1
