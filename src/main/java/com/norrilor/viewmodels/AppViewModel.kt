/*
 * A common base that lets screens observe any view model's network-error flag through one abstract
 * accessor.
 */
package com.norrilor.viewmodels

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData

abstract class AppViewModel(application: Application) : AndroidViewModel(application) {

    abstract fun networkErrorObserver(): LiveData<Boolean>
}
