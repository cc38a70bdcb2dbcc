/*
 * An indexed set of elements, each found by its Key. A single element, b_2, acts as a context
 * holding only itself. plus merges two contexts by replacing elements that share a key, and places
 * any ContinuationInterceptor outermost.
 */
package context

public interface CoroutineContext {

    public interface b_2 : CoroutineContext {
        public val key: Key<*>

        /**
         * An element answers only for its own key.
         */
        override operator fun <E : b_2> get(key: Key<E>): E? =
            @Suppress("UNCHECKED_CAST")
            if (this.key == key) this as E else null

        override fun <R> fold(initial: R, operation: (R, b_2) -> R): R =
            operation(initial, this)

        override fun minusKey(key: Key<*>): CoroutineContext =
            if (this.key == key) EmptyCoroutineContext else this
    }

    public interface Key<E : b_2>

    public operator fun <E : b_2> get(key: Key<E>): E?

    public fun <R> fold(initial: R, operation: (R, b_2) -> R): R

    public operator fun plus(context: CoroutineContext): CoroutineContext =
        if (context === EmptyCoroutineContext) this else
            context.fold(this) { acc, element ->
                val removed = acc.minusKey(element.key)
                if (removed === EmptyCoroutineContext) element else {
                    // Pulling the interceptor out and re-adding it last keeps it outermost, so a
                    // lookup from the right reaches it first.
                    val interceptor = removed[ContinuationInterceptor]
                    if (interceptor == null) CombinedContext(
                        removed,
                        element
                    ) else {
                        val left = removed.minusKey(ContinuationInterceptor)
                        if (left === EmptyCoroutineContext) CombinedContext(
                            element,
                            interceptor
                        ) else
                            CombinedContext(CombinedContext(left, element), interceptor)
                    }
                }
            }

    public fun minusKey(key: Key<*>): CoroutineContext
}
