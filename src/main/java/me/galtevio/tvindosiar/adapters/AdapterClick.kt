/*
 * Declares a single no-argument callback, onAdapterClick, that implementers must provide.
 */
package me.galtevio.tvindosiar.adapters

interface AdapterClick {
    fun onAdapterClick()
}
