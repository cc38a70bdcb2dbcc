package context

import java.io.Serializable

/**
 * The context with no elements: lookups find nothing, folding returns the initial value and
 * removing a key leaves it as it is.
 */
public object EmptyCoroutineContext : CoroutineContext, Serializable {
    public override fun <E : CoroutineContext.b_2> get(key: CoroutineContext.Key<E>): E? = null

    public override fun <R> fold(initial: R, operation: (R, CoroutineContext.b_2) -> R): R = initial

    public override fun minusKey(key: CoroutineContext.Key<*>): CoroutineContext = this
}
