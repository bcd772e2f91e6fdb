package app.imagetarget

/** A Glide target of a fixed size (= CustomTarget). */
typealias SizedTarget<T> = com.bumptech.glide.request.target.CustomTarget<T>
