/*
 * Adapts a Kotlin lambda to OnSuccessListener and passes the nullable result on unchanged.
 */
package com.prilario.telecom.cameraxlibrary

import com.google.android.gms.tasks.OnSuccessListener

internal class OnSuccessListenerWrapper<TResult>(private val function: (TResult?) -> Unit) : OnSuccessListener<TResult> {
    override fun onSuccess(result: TResult?) {
        function(result)
    }
}
