/*
 * An element stored under its companion Key. get and minusKey also accept a ContextKey, which
 * matches when it is a sub-key of this key and tryCast succeeds.
 */
package context

import kotlin.coroutines.Continuation

public interface ContinuationInterceptor : CoroutineContext.b_2 {


    public companion object Key : CoroutineContext.Key<ContinuationInterceptor>


    public fun <T> C(continuation: Continuation<T>): Continuation<T>


    @Suppress("UNCHECKED_CAST")
    public override operator fun <E : CoroutineContext.b_2> get(key: CoroutineContext.Key<E>): E? {
        /**
         * A ContextKey must both relate to this key and cast this object; otherwise the result is
         * null.
         */
        if (key is ContextKey) return if (key.isSubKey(this.key)) key.tryCast(this) as? E else null
        return if (Key === key) this as E else null
    }


    public override fun minusKey(key: CoroutineContext.Key<*>): CoroutineContext {
        if (key is ContextKey) {
            return if (key.isSubKey(this.key) && key.tryCast(this) != null) EmptyCoroutineContext else this
        }
        return if (Key === key) EmptyCoroutineContext else this
    }


    /**
     * The default implementation does nothing.
     */
    public fun releaseInterceptedContinuation(continuation: Continuation<*>) {
    }
}
