/*
 * Makes Glide's Transition, generic over the resource type R, available under app.imagetransition.
 */
package app.imagetransition

typealias ImageTransition<R> = com.bumptech.glide.request.transition.Transition<R>
