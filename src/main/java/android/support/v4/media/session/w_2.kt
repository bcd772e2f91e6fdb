package android.support.v4.media.session

/** The media session under the name R8 gave it in the app (= MediaSessionCompat). */
typealias w_2 = MediaSessionCompat
