/*
 * An empty marker interface, implemented by the URL and topic span factories.
 */
package org.pribenia.android;

public interface SpanFactory {
}
