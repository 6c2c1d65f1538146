/*
 * Declares a private inline observe extension on MutableLiveData whose body is empty.
 */
package mx.Welvator.EverestApp.adapters

import android.content.Context

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

private inline fun <T> MutableLiveData<T>.observe(context: Context, observer: Observer<T>) {

}
