/*
 * An empty SpanFactory implementation; Linkifier keeps one instance as topicFactory.
 */
package org.pribenia.android;

final class TopicSpanFactory implements SpanFactory {
}
