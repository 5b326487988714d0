/*
 * An optionally titled group of points whose visit status defaults to NOT_VISITED.
 */
package com.prilario.telecom.appextensionslibrary.map.model

import java.io.Serializable

data class TaskArea(
    val title: String? = null,
    val status: VisitStatus = VisitStatus.NOT_VISITED,
    val points: List<TaskGeoPoint> = emptyList()
) : Serializable
