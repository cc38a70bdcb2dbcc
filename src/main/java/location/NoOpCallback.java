/*
 * Adds no members of its own; it only declares itself an o5.a_2.
 */
package location;

public final class NoOpCallback implements o5.a_2 {
}
