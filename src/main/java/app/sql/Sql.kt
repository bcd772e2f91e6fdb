/*
 * Short aliases for the androidx.sqlite connection and statement types.
 */
package app.sql

typealias SqlConnection = androidx.sqlite.SQLiteConnection
typealias SqlStatement = androidx.sqlite.SQLiteStatement
