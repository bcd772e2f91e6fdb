/*
 * Makes Glide's RequestOptions available under the app.imageload package name, unchanged.
 */
package app.imageload

typealias RequestOptions = com.bumptech.glide.request.RequestOptions
