/*
 * An empty SpanFactory implementation; Linkifier keeps one instance as urlFactory.
 */
package org.pribenia.android;

final class UrlSpanFactory implements SpanFactory {
}
