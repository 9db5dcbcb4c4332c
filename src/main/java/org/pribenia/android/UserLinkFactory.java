/*
 * An empty marker interface; Linkifier exposes one implementation as userFactory.
 */
package org.pribenia.android;

public interface UserLinkFactory {
}
