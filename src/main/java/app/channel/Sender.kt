/*
 * Contract for a pending send: deliver a value, attempt a resume under an optional prepare
 * operation, and name its empty state.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "OPT_IN_USAGE_ERROR", "EXPOSED_FUNCTION_RETURN_TYPE")

package app.channel

import kotlinx.coroutines.internal.Symbol
import kotlinx.coroutines.internal.LockFreeLinkedListNode

interface Sender<E> {
    fun sendValue(value: E)

    fun tryResumeSend(value: E, otherOp: LockFreeLinkedListNode.PrepareOp?): Symbol?

    val emptyState: Any
}
