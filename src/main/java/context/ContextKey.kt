package context

/**
 * A key for elements that are a subtype of a base key's element: it matches its own key and the
 * topmost base key, and safeCast tells whether a found element is of its type.
 */
public abstract class ContextKey(
    baseKey: CoroutineContext.Key<*>,
    private val safeCast: (element: CoroutineContext.b_2) -> CoroutineContext.b_2?
) : CoroutineContext.Key<CoroutineContext.b_2> {
    private val topmostKey: CoroutineContext.Key<*> = if (baseKey is ContextKey) baseKey.topmostKey else baseKey

    public fun tryCast(element: CoroutineContext.b_2): CoroutineContext.b_2? = safeCast(element)

    public fun isSubKey(key: CoroutineContext.Key<*>): Boolean = key === this || topmostKey === key
}
