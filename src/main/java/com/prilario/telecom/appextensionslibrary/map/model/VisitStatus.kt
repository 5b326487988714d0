/*
 * Two-state visit flag that TaskGeoPoint carries as its status.
 */
package com.prilario.telecom.appextensionslibrary.map.model

import java.io.Serializable

enum class VisitStatus: Serializable {
    VISITED,
    NOT_VISITED}
