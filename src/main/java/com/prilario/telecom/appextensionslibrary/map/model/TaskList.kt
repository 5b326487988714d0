/*
 * Groups tasks under one address and coordinate pair; quantity is its own constructor value, not
 * computed from the task list.
 */
package com.prilario.telecom.appextensionslibrary.map.model

import java.io.Serializable

data class TaskList(val quantity: Int,
                    val address: String,
                    val latitude: String,
                    val longitude: String,
                    val tasks : List<Task>): Serializable {

}
