/*
 * Builds a context as a left-nested chain of nodes, each holding an older context on the left and
 * one element on the right. Lookups walk from the newest element to the oldest. fold visits
 * elements oldest first. Equality ignores order: two chains are equal when they have the same size
 * and every element is contained in both.
 */
package context

import context.CoroutineContext.Key
import context.CoroutineContext.b_2
import java.io.Serializable

internal class CombinedContext(
    private val left: CoroutineContext,
    private val element: b_2
) : CoroutineContext, Serializable {
    override fun <R> fold(initial: R, operation: (R, b_2) -> R): R =
        operation(left.fold(initial, operation), element)

    /**
     * The lookup loops over the chain instead of recursing, and returns the first match found from
     * the right.
     */
    override operator fun <E : b_2> get(key: Key<E>): E? {
        var cur = this
        while (true) {
            cur.element[key]?.let { return it }
            val next = cur.left
            if (next is CombinedContext) {
                cur = next
            } else {
                return next[key]
            }
        }
    }

    /**
     * True only when the element stored under this element's key equals it.
     */
    private fun containsElement(element: b_2): Boolean = get(element.key) == element

    private fun containsAll(context: CombinedContext): Boolean {
        var cur = context
        while (true) {
            if (!containsElement(cur.element)) return false
            val next = cur.left
            if (next is CombinedContext) {
                cur = next
            } else {
                // The innermost left is cast to a single element, since a chain ends in one.
                return containsElement(next as b_2)
            }
        }
    }

    private fun size(): Int {
        var cur = this
        // Every node holds two entries, so counting starts at 2. Example:
        // CombinedContext(CombinedContext(a, b), c) gives 3.
        var size = 2
        while (true) {
            cur = cur.left as? CombinedContext ?: return size
            size++
        }
    }

    override fun equals(other: Any?): Boolean =
        this === other || (other is CombinedContext &&
                other.size() == size() && other.containsAll(this))

    override fun hashCode(): Int = left.hashCode() + element.hashCode()

    /**
     * Prints elements oldest first, e.g. "[a, b, c]".
     */
    override fun toString(): String =
        "[" + fold("") { acc, element ->
            if (acc.isEmpty()) element.toString() else "$acc, $element"
        } + "]"

    /**
     * Drops this node's element directly when it matches. Otherwise it rebuilds only when the left
     * side changed, and returns the lone element when the left side became empty.
     */
    override fun minusKey(key: Key<*>): CoroutineContext {
        element[key]?.let { return left }
        val newLeft = left.minusKey(key)
        return when {
            newLeft === left -> this
            newLeft === EmptyCoroutineContext -> element
            else -> CombinedContext(newLeft, element)
        }
    }

}
