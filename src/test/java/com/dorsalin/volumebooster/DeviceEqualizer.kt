/*
 * Takes the place of the platform Equalizer under Robolectric. getDefaultParameter answers reads
 * of parameters never written from the fixed band and preset tables. native_setParameter records
 * the written Equalizer in lastWritten and expands a preset choice into five band-level writes.
 * The companion's state is static and outlives a single test, so whoever sets unsupported must
 * clear it again.
 */
package com.dorsalin.volumebooster

import android.media.audiofx.Equalizer
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowEqualizer
import org.robolectric.util.ReflectionHelpers.ClassParameter
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.Optional

/**
 * The device's Equalizer for the tests: five bands, their frequency ranges, flat levels and three
 * presets whose use moves the band levels. Registered in robolectric.properties.
 */
@Implements(Equalizer::class)
class DeviceEqualizer : ShadowEqualizer() {
    @RealObject
    private lateinit var equalizer: Equalizer

    companion object {
        /**
         * Band lower edges in milliHertz; each upper edge is four times the lower, so band 0 spans
         * 30000 to 120000.
         */
        val LOWER_EDGES = intArrayOf(30000, 120000, 460000, 1800000, 7000000)
        val PRESET_NAMES = arrayOf("Normal", "Classical", "Dance")
        /**
         * Band levels in millibels, one row per entry of PRESET_NAMES, in the same order.
         */
        val PRESET_LEVELS = arrayOf(
                shortArrayOf(300, 0, 0, 0, 300),
                shortArrayOf(500, 300, -200, 400, 400),
                shortArrayOf(600, 0, 200, 400, 100))

        /** Set for a device without an equalizer, where making one fails. */
        var unsupported = false

        /** The Equalizer whose parameters were set last. */
        var lastWritten: Equalizer? = null

        private fun buffer(size: Int) = ByteBuffer.allocate(size).order(ByteOrder.nativeOrder())
        /**
         * A parameter key is an id followed by an index, as two native-order ints.
         */
        private fun key(id: Int, index: Int) = buffer(8).putInt(id).putInt(index).array()
        private fun short(value: Int) = buffer(2).putShort(value.toShort()).array()
    }

    override fun getDefaultParameter(parameter: ByteBuffer): Optional<ByteBuffer> {
        val p = parameter.duplicate().order(ByteOrder.nativeOrder())
        // Parameters shorter than eight bytes carry no index, so index 0 is used.
        val index = if (p.limit() >= 8) p.getInt(4) else 0
        val value = when (p.getInt(0)) {
            0 -> short(LOWER_EDGES.size)
            2 -> short(0)
            4 -> buffer(8).putInt(LOWER_EDGES[index]).putInt(LOWER_EDGES[index] * 4).array()
            7 -> short(PRESET_NAMES.size)
            // Names go out as ISO-8859-1 bytes followed by a zero byte as terminator.
            8 -> PRESET_NAMES[index].toByteArray(Charsets.ISO_8859_1) + ByteArray(1)
            else -> return super.getDefaultParameter(parameter)
        }
        return Optional.of(ByteBuffer.wrap(value))
    }

    /**
     * With unsupported set, making an Equalizer throws, as on a device without one; otherwise the
     * real constructor runs on the shadowed object.
     */
    @Implementation
    fun __constructor__(priority: Int, audioSession: Int) {
        if (unsupported) throw UnsupportedOperationException("no equalizer on this device")
        Shadow.invokeConstructor(Equalizer::class.java, equalizer,
                ClassParameter.from(Int::class.javaPrimitiveType, priority),
                ClassParameter.from(Int::class.javaPrimitiveType, audioSession))
    }

    @Implementation
    override fun native_setParameter(psize: Int, param: ByteArray, vsize: Int, value: ByteArray): Int {
        val status = super.native_setParameter(psize, param, vsize, value)
        lastWritten = equalizer
        // PARAM_CURRENT_PRESET: the preset sets every band's level.
        if (ByteBuffer.wrap(param).order(ByteOrder.nativeOrder()).getInt(0) == 6) {
            val preset = ByteBuffer.wrap(value).order(ByteOrder.nativeOrder()).getShort(0).toInt()
            // Each band is written under id 2 and its index, the key whose unset value
            // getDefaultParameter answers with 0, so later band-level reads return the preset:
            // preset 1 gives band 2 a level of -200.
            PRESET_LEVELS[preset].forEachIndexed { band, level ->
                super.native_setParameter(8, key(2, band), 2, short(level.toInt()))
            }
        }
        return status
    }
}
