package com.dorsalin.volumebooster.utils

import android.content.Context
import android.content.res.Configuration
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

class Helpers {
    companion object {
        val ENGLISH = "en"
        val VIETNAM = "vi"

        /**
         * A band level in millibels, as Equalizer.getBandLevel gives it, as a dB label: "-15 dB".
         */
        fun convertBenToDB(milliBel: String): String {
            return (milliBel.toInt() / 100).toString() + " dB"
        }

        /**
         * A band edge in milliHertz, as Equalizer.getBandFreqRange gives it, as a label: "460 Hz",
         * or "1.8 kHz" from 1000 Hz up.
         */
        fun convertHzToKHz(milliHertz: String): String {
            val hertz = milliHertz.toInt() / 1000
            return if (hertz < 1000) {
                hertz.toString() + " Hz"
            } else {
                DecimalFormat("#.#", DecimalFormatSymbols(Locale.US)).format(hertz / 1000.0) + " kHz"
            }
        }

        /**
         * "m:ss", with hours in front when there are any: 65000 gives "1:05", 3723000 "1:02:03".
         */
        fun milliSecondsToTimer(milliSeconds: Int): String {
            val totalSeconds = milliSeconds / 1000
            val hours = totalSeconds / 3600
            val minutes = totalSeconds % 3600 / 60
            val seconds = totalSeconds % 60
            return if (hours > 0) {
                String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds)
            } else {
                String.format(Locale.US, "%d:%02d", minutes, seconds)
            }
        }

        /**
         * The share of the song played, 0..100. A song of no length gives 0.
         */
        fun getProgressPercentage(currentDuration: Int, totalDuration: Int): Int {
            return (currentDuration.toDouble() / totalDuration * 100).toInt()
        }

        /**
         * A song bar progress of 0..100 turned back into milliseconds of the song.
         */
        fun progressToTimer(progress: Int, totalDuration: Int): Int {
            return (progress.toDouble() / 100 * totalDuration).toInt()
        }

        /**
         * Sets the language as the default locale and on the context's resources, so that the
         * activity shows its strings in it once recreated.
         */
        fun updateResources(context: Context, language: String) {
            val locale = Locale(language)
            Locale.setDefault(locale)
            val configuration = Configuration(context.resources.configuration)
            configuration.setLocale(locale)
            context.resources.updateConfiguration(configuration, context.resources.displayMetrics)
        }
    }
}
