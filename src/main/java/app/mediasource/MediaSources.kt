package app.mediasource

import com.google.android.exoplayer2.source.ShuffleOrder
import java.util.Random

typealias ConcatenatingMediaSource = com.google.android.exoplayer2.source.ConcatenatingMediaSource
typealias SourceOrder = ShuffleOrder

/** A shuffle order of the given positions, seeded from the random source. */
fun DefaultShuffleOrder(shuffledIndices: IntArray, random: Random): ShuffleOrder =
    ShuffleOrder.DefaultShuffleOrder(shuffledIndices, random.nextLong())
