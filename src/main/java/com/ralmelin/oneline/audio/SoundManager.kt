/*
 * Builds every effect eagerly in init: each tone is synthesized as 16-bit mono PCM, wrapped in a
 * WAV header and written under the cache directory's sfx folder. The file is written only when it
 * is missing, and then loaded into the pool. The resulting sound ids live in fields that the
 * public play methods read. Those methods all route through play, which checks enabled. release
 * frees the pool and belongs after the last play call.
 */
package com.ralmelin.oneline.audio

import android.content.Context
import android.media.AudioAttributes
import android.media.SoundPool
import java.io.File
import kotlin.math.exp
import kotlin.math.min
import kotlin.math.pow
import kotlin.math.sin

/**
 * Synthesizes its sound effects as short PCM WAVs, caches them on disk when
 * missing, then plays them through a SoundPool.
 */
class SoundManager(context: Context) {

    /**
     * At most four effects can sound at once.
     */
    private val pool = SoundPool.Builder()
        .setMaxStreams(4)
        .setAudioAttributes(
            AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_GAME)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build(),
        )
        .build()

    /** Tick sound id per step. */
    private val tickIds = IntArray(TICK_STEPS)
    private var winId = 0
    private var failId = 0
    private var startId = 0
    /**
     * Checked only at play time, so sounds are still synthesized and loaded while disabled.
     */
    var enabled = true

    init {
        val dir = File(context.cacheDir, "sfx").apply { mkdirs() }
        // Pentatonic ladder of 8 degrees; each full pass moves up one octave.
        val intervals = doubleArrayOf(0.0, 2.0, 4.0, 7.0, 9.0, 12.0, 14.0, 16.0)
        val root = 523.25 // C5
        for (i in 0 until TICK_STEPS) {
            // For example, i = 9 gives intervals[1] + 12 = 14 semitones, which is about 1174.7 Hz.
            val semis = intervals[i % intervals.size] + 12 * (i / intervals.size)
            val freq = root * 2.0.pow(semis / 12.0)
            tickIds[i] = load(dir, "tick$i.wav", tone(freq, 0.07, 0.35))
        }
        winId = load(dir, "win.wav", chord(doubleArrayOf(523.25, 659.25, 783.99, 1046.5), 0.55, 0.40))
        failId = load(dir, "fail.wav", tone(130.0, 0.18, 0.40, harsh = true))
        startId = load(dir, "start.wav", tone(392.0, 0.06, 0.30))
    }

    /** Plays the pentatonic tick for [step], clamped to the available steps. */
    fun tick(step: Int) = play(tickIds[step.coerceIn(0, TICK_STEPS - 1) % TICK_STEPS])
    fun win() = play(winId)
    fun fail() = play(failId)
    fun start() = play(startId)

    private fun play(id: Int) {
        // Id 0, the fields' initial value, is skipped. Each sound plays once at normal rate with
        // priority 1.
        if (enabled && id != 0) pool.play(id, 0.8f, 0.8f, 1, 0, 1f)
    }

    fun release() = pool.release()

    // --- synthesis -----------------------------------------------------

    private fun load(dir: File, name: String, pcm: ShortArray): Int {
        val file = File(dir, name)
        // An existing non-empty file is reused as is, so a change to the synthesis parameters does
        // not reach files already cached.
        if (!file.exists() || file.length() == 0L) file.writeBytes(wav(pcm))
        return pool.load(file.absolutePath, 1)
    }

    private fun tone(freq: Double, seconds: Double, gain: Double, harsh: Boolean = false): ShortArray {
        // A tick is 22050 × 0.07 = 1543 samples.
        val n = (SAMPLE_RATE * seconds).toInt()
        return ShortArray(n) { i ->
            val t = i.toDouble() / SAMPLE_RATE
            // Decays at rate 14 per second. A linear ramp over the first 80 samples (about 3.6 ms)
            // softens the onset.
            val env = exp(-t * 14.0) * min(1.0, i.toDouble() / 80.0)
            var v = sin(2 * Math.PI * freq * t)
            // Adds a half-amplitude tone at 1.5× the frequency. The clamp keeps the sample inside
            // ±1 before it is scaled to Short.
            if (harsh) v = (v + 0.5 * sin(2 * Math.PI * freq * 1.5 * t)).coerceIn(-1.0, 1.0)
            (v * env * gain * Short.MAX_VALUE).toInt().toShort()
        }
    }

    private fun chord(freqs: DoubleArray, seconds: Double, gain: Double): ShortArray {
        val n = (SAMPLE_RATE * seconds).toInt()
        return ShortArray(n) { i ->
            val t = i.toDouble() / SAMPLE_RATE
            var v = 0.0
            for ((k, f) in freqs.withIndex()) {
                // Each note enters 60 ms after the previous one and decays at rate 6 per second.
                // The sum is later divided by the note count to stay within ±1.
                if (t >= k * 0.06) v += sin(2 * Math.PI * f * (t - k * 0.06)) * exp(-(t - k * 0.06) * 6.0)
            }
            val env = min(1.0, i.toDouble() / 80.0)
            (v / freqs.size * env * gain * Short.MAX_VALUE).toInt().toShort()
        }
    }

    private fun wav(pcm: ShortArray): ByteArray {
        // Two bytes per 16-bit mono sample.
        val dataSize = pcm.size * 2
        val out = ByteArray(44 + dataSize)
        fun str(off: Int, s: String) { s.forEachIndexed { i, c -> out[off + i] = c.code.toByte() } }
        // RIFF fields are little-endian.
        fun i32(off: Int, v: Int) { out[off] = (v and 0xff).toByte(); out[off+1] = (v shr 8 and 0xff).toByte(); out[off+2] = (v shr 16 and 0xff).toByte(); out[off+3] = (v shr 24 and 0xff).toByte() }
        fun i16(off: Int, v: Int) { out[off] = (v and 0xff).toByte(); out[off+1] = (v shr 8 and 0xff).toByte() }
        str(0, "RIFF"); i32(4, 36 + dataSize); str(8, "WAVE"); str(12, "fmt ")
        // fmt chunk: size 16, PCM format 1, one channel, byte rate of 2 bytes per sample, block
        // align 2, 16 bits.
        i32(16, 16); i16(20, 1); i16(22, 1); i32(24, SAMPLE_RATE); i32(28, SAMPLE_RATE * 2); i16(32, 2); i16(34, 16)
        str(36, "data"); i32(40, dataSize)
        var o = 44
        for (s in pcm) { out[o++] = (s.toInt() and 0xff).toByte(); out[o++] = (s.toInt() shr 8 and 0xff).toByte() }
        return out
    }

    companion object {
        private const val SAMPLE_RATE = 22050
        /**
         * Sizes tickIds and bounds the step accepted by tick.
         */
        const val TICK_STEPS = 24
    }
}
