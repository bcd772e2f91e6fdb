/*
 * Empty subclass that binds GenericTypeHolder's type argument to HashMap<String, HashMap<String,
 * String>>.
 */
package app.scrape;

import app.reflect.GenericTypeHolder;

import java.util.HashMap;

public final class NestedStringMapTypeToken extends GenericTypeHolder<HashMap<String, HashMap<String, String>>> { }
