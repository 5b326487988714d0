/*
 * Keeps the chosen language tag in the app's default shared preferences and builds a Context whose
 * resources resolve in that language. When no tag is passed, wrap reads the stored tag on each
 * call, so a tag saved by set takes effect on the next wrap.
 */
package com.prilario.telecom.appextensionslibrary.utils

import android.content.Context
import android.content.SharedPreferences
import android.content.res.Configuration
import android.os.LocaleList
import androidx.preference.PreferenceManager
import java.util.Locale

object PluginLocale {
    private const val KEY_LANG = "appext_lang"

    fun get(context: Context): String {
        val sp: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context.applicationContext)
        // Both a missing key and a stored null fall back to "ru".
        return sp.getString(KEY_LANG, "ru") ?: "ru"
    }

    fun set(context: Context, languageTag: String) {
        PreferenceManager.getDefaultSharedPreferences(context.applicationContext)
            .edit()
            .putString(KEY_LANG, languageTag)
            .apply()
    }

    fun wrap(base: Context, languageTag: String = get(base)): Context {
        val locale = Locale.forLanguageTag(languageTag)
        val cfg = Configuration(base.resources.configuration)
        cfg.setLocale(locale)
        cfg.setLocales(LocaleList(locale))
        return base.createConfigurationContext(cfg)
    }
}
