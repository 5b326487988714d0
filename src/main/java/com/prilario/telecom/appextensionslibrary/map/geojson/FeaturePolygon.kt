/*
 * Holds one polygon feature as coordinate rings with optional JSON properties.
 */
package com.prilario.telecom.appextensionslibrary.map.geojson

import com.google.gson.JsonObject

import org.maplibre.android.geometry.LatLng

data class FeaturePolygon(val rings: List<List<LatLng>>, val props: JsonObject?)
