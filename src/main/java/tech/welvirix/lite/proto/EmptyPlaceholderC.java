/*
 * Declares an abstract class with no members, so it has no instances itself.
 */
package tech.welvirix.lite.proto;

public abstract class EmptyPlaceholderC {

}
