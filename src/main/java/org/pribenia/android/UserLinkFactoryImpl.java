/*
 * An empty UserLinkFactory implementation that Linkifier holds as userFactory.
 */
package org.pribenia.android;

final class UserLinkFactoryImpl implements UserLinkFactory {
}
