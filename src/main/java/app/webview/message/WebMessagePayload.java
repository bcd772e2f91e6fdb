package app.webview.message;

import app.holder.WebSignInBinding;

import java.util.Objects;

/**
 * Message data.
 */
public final class WebMessagePayload {
    /*
     * Type of this payload.
     */
    public final int type;

    /**
     * String data of this payload. Null for an ArrayBuffer payload.
     */
    public final String stringData;

    /**
     * Byte data of this payload. Null for a String payload.
     */
    public final byte[] arrayBufferData;

    /**
     * Ports passed along with this payload.
     */
    public final WebSignInBinding[] ports;

    /**
     * Builds a String payload (type 0). data is not checked, so a null string is stored as given.
     */
    public WebMessagePayload(String data, WebSignInBinding[] ports) {
        this.stringData = data;
        this.arrayBufferData = null;
        this.ports = ports;
        this.type = 0;
    }

    /**
     * Builds an ArrayBuffer payload (type 1). A null array throws at once, and stringData is left
     * null.
     */
    public WebMessagePayload(byte[] data, WebSignInBinding[] ports) {
        Objects.requireNonNull(data);
        this.stringData = null;
        this.arrayBufferData = data;
        this.ports = ports;
        this.type = 1;
    }

    /**
     * Only a type 0 payload can be read as a string. Any other type throws IllegalStateException
     * instead of returning the null stringData.
     */
    public final String getStringData() {
        int type = this.type;
        if (type != 0) {
            throw new IllegalStateException("Wrong data accessor type detected. "
                    + (type != 0 ? type != 1 ? "Unknown" : "ArrayBuffer" : "String") + " expected, but got " + "String");
        }
        return this.stringData;
    }

}
