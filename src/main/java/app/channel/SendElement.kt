/*
 * Base for queued sender nodes: a lock-free list node that is also a Sender and reports EMPTY as
 * its empty state.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "OPT_IN_USAGE_ERROR")

package app.channel

import kotlinx.coroutines.channels.Closed
import kotlinx.coroutines.channels.EMPTY
import kotlinx.coroutines.internal.Symbol
import kotlinx.coroutines.internal.LockFreeLinkedListNode

internal abstract class SendElement<E> : LockFreeLinkedListNode(), Sender<E> {

    override val emptyState: Symbol get() = EMPTY

    open fun getUndeliveredHandler(value: E): ((Throwable) -> Unit)? = null

    /**
     * Subclasses decide how a waiting send ends once the channel is closed.
     */
    abstract fun resumeSend(closed: Closed<*>)
}
