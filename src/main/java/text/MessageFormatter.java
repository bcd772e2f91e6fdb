package text;

/** Joins a message and its value ("message" + value), as the binding mapper's errors use it. */
public final class MessageFormatter {
    public static String format(Object value, String message) {
        return message + value;
    }
}
