/*
 * Gives AndroidX NotificationCompat.Builder the shorter name NotificationBuilder here.
 */
package compat

typealias NotificationBuilder = androidx.core.app.NotificationCompat.Builder
