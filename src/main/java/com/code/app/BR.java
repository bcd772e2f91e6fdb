package com.code.app;

/** Data-binding variable ids (what the data-binding compiler generates as BR). */
public class BR {
    public static final int _all = 0;
    public static final int item = 1;
    public static final int manager = 2;
}
