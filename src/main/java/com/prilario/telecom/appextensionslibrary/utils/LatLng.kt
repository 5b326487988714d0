package com.prilario.telecom.appextensionslibrary.utils

/** A point in WGS84 degrees, as LocationHelper hands it out. */
data class LatLng(val latitude: Double, val longitude: Double)
