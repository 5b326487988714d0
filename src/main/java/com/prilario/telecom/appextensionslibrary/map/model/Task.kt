/*
 * Holds one task's display fields along with its marker points and areas, which default to empty
 * lists; the class is Java-Serializable.
 */
package com.prilario.telecom.appextensionslibrary.map.model

import java.io.Serializable

data class Task(
    val id: Int,
    val address: String,
    val customerName: String,
    val customerLogo: String,
    val workTypeName: String,
    val statusDescription: String,
    val statusCode : String,
    val siteIdName: String,
    val markers: List<TaskGeoPoint> = emptyList(),
    val areas: List<TaskArea> = emptyList()
) :Serializable
