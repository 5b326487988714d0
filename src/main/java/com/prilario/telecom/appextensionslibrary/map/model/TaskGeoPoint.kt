/*
 * Map point model, Java-serializable, with its coordinates held as strings rather than numbers; a
 * point created without a status counts as not visited.
 */
package com.prilario.telecom.appextensionslibrary.map.model

import java.io.Serializable

data class TaskGeoPoint(
        val latitude: String,
        val longitude: String,
        val title: String? = null,
        val status: VisitStatus = VisitStatus.NOT_VISITED):Serializable
