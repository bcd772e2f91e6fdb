/*
 * Adapts LogConfiguration onto b_2. Each getter, setter and listener method forwards directly to
 * b_2, so this class stores no state of its own.
 */
package app.logging

import app.debug.LogConfiguration
import app.debug.LogLevel
import app.debug.LogListener
import com.onesignal.debug.internal.logging.b_2

class LogSettings : LogConfiguration {
    /**
     * Creating an instance resets the shared levels, to WARN for logging and NONE for alerts. Any
     * earlier values are overwritten.
     */
    init {
        setLogLevel(LogLevel.WARN)
        setAlertLevel(LogLevel.NONE)
    }

    override fun setLogLevel(value: LogLevel) {
        b_2.logLevel = value
    }

    override fun getLogLevel(): LogLevel {
        return b_2.logLevel
    }

    override fun setAlertLevel(value: LogLevel) {
        b_2.visualLogLevel = value
    }

    override fun getAlertLevel(): LogLevel {
        return b_2.visualLogLevel
    }

    override fun addLogListener(listener: LogListener) {
        b_2.addListener(listener)
    }

    override fun removeLogListener(listener: LogListener) {
        b_2.removeListener(listener)
    }
}
