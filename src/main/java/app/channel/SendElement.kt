package app.channel

import app.internal.Symbol
import kotlinx.coroutines.internal.LockFreeLinkedListNode

internal abstract class SendElement<E> : LockFreeLinkedListNode(), Sender<E> {

    override val emptyState: Symbol get() = _EMPTY

    /**
     * Null by default, so a plain element reports no undelivered-value handler.
     */
    open fun getUndeliveredHandler(value: E): ((Throwable) -> Unit)? = null

    abstract fun resumeSend(closed: Closed<*>)
}
