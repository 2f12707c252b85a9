package app.channel

import app.internal.Symbol
import kotlinx.coroutines.internal.LockFreeLinkedListNode

interface Sender<E> {
    fun sendValue(value: E)

    /**
     * otherOp may be null; the result is a Symbol or null.
     */
    fun tryResumeSend(value: E, otherOp: LockFreeLinkedListNode.PrepareOp?): Symbol?

    val emptyState: Any
}
