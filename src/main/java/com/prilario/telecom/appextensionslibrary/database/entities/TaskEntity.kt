package com.prilario.telecom.appextensionslibrary.database.entities

/**
 * Plain value holder; dateStart is text while dateEnd is numeric.
 */
data class TaskEntity(
    val id: Int,
    val description: String,
    val dateStart: String,
    val dateEnd: Long
)
