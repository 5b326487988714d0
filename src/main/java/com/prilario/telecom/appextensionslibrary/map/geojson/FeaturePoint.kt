/*
 * Holds one point feature: a single coordinate plus optional JSON properties.
 */
package com.prilario.telecom.appextensionslibrary.map.geojson

import com.google.gson.JsonObject

import org.maplibre.android.geometry.LatLng

data class FeaturePoint(val position: LatLng, val props: JsonObject?)
