/*
 * Gives access to a single private SharedPreferences file through named key constants and static
 * helpers. Callers read through PreManager[context] and write through the typed put functions.
 * Each put opens its own editor, writes one value and calls apply. So several puts in a row are
 * separate commits, not one batch.
 */
package com.dorsalin.volumebooster.utils

import android.content.Context
import android.content.SharedPreferences

class PreManager {
    companion object {
        /**
         * Name of the preferences file itself, not a key inside it.
         */
        val KEY_PREF = "VOLUME_BOOSTER_PREF"

        /**
         * Key names under which values are stored in the KEY_PREF file. Readers must use the same
         * constant and the same type as the matching put call.
         */
        val KEY_NOTIFY_WIDGET = "IS_NOTIFICATION"
        val KEY_SHORTCUT = "IS_SHORTCUT"
        val KEY_EQUALIZER_1 = "EQUALIZER_1"
        val KEY_EQUALIZER_2 = "EQUALIZER_2"
        val KEY_EQUALIZER_3 = "EQUALIZER_3"
        val KEY_EQUALIZER_4 = "EQUALIZER_4"
        val KEY_EQUALIZER_5 = "EQUALIZER_5"

        val KEY_STATE_CUSTOM = "STATE_CUSTOM"
        val KEY_NAME_PRESET = "NAME_PRESET"



        /**
         * Operator form allows PreManager[context]. Every key here shares the one private KEY_PREF
         * file.
         */
        operator fun get(context: Context): SharedPreferences {
            return context.getSharedPreferences(KEY_PREF, Context.MODE_PRIVATE)
        }

        //String
        fun putString(context: Context, key: String, value: String) {
            val editor = get(context).edit()
            editor.putString(key, value)
            // apply updates the in-memory preferences at once and writes to disk in the
            // background, so callers in this process see the value immediately but are never told
            // if the disk write fails.
            editor.apply()
        }

        //Boolean
        fun putBoolean(context: Context, key: String, value: Boolean) {
            val editor = get(context).edit()
            editor.putBoolean(key, value)
            editor.apply()
        }

        //Int
        fun putInt(context: Context, key: String, value: Int) {
            val editor = get(context).edit()
            editor.putInt(key, value)
            editor.apply()
        }

        //Long
        fun putLong(context: Context, key: String, value: Long) {
            val editor = get(context).edit()
            editor.putLong(key, value)
            editor.apply()
        }

        //float
        fun putFloat(context: Context, key: String, value: Float) {
            val editor = get(context).edit()
            editor.putFloat(key, value)
            editor.apply()
        }




    }
}
