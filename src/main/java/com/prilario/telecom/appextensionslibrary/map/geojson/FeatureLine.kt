/*
 * Holds one line feature: its ordered coordinates and optional JSON properties.
 */
package com.prilario.telecom.appextensionslibrary.map.geojson

import com.google.gson.JsonObject

import org.maplibre.android.geometry.LatLng

data class FeatureLine(val positions: List<LatLng>, val props: JsonObject?)
