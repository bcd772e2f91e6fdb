package app.connector

/** Connects the media session to the player (= session.SessionConnector). */
typealias SessionConnector = session.SessionConnector
