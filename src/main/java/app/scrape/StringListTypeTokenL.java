/*
 * Empty subclass that binds GenericTypeHolder's type argument to List<? extends String>.
 */
package app.scrape;

import app.reflect.GenericTypeHolder;

import java.util.List;

public final class StringListTypeTokenL extends GenericTypeHolder<List<? extends String>> { }
