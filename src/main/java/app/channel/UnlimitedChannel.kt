@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "CANNOT_OVERRIDE_INVISIBLE_MEMBER", "OPT_IN_USAGE_ERROR")

package app.channel

import kotlinx.coroutines.channels.AbstractChannel
import kotlinx.coroutines.channels.Closed
import kotlinx.coroutines.channels.OFFER_FAILED
import kotlinx.coroutines.channels.OFFER_SUCCESS
import kotlinx.coroutines.channels.Send
import kotlinx.coroutines.internal.InlineList
import kotlinx.coroutines.internal.RETRY_ATOMIC
import kotlinx.coroutines.internal.UndeliveredElementException
import kotlinx.coroutines.internal.callUndeliveredElementCatchingException
import kotlinx.coroutines.selects.ALREADY_SELECTED
import kotlinx.coroutines.selects.SelectInstance

internal open class UnlimitedChannel<E>(
    onUndeliveredElement: ((E) -> Unit)?
) : AbstractChannel<E>(onUndeliveredElement) {

    /**
     * The buffer is never full: an element sent while no receiver waits is queued, and the sender
     * goes on. The flags are final, so no subclass can make this channel suspend its senders.
     */
    final override val isBufferAlwaysFull: Boolean get() = false
    final override val isBufferFull: Boolean get() = false
    final override val isBufferAlwaysEmpty: Boolean get() = true
    final override val isBufferEmpty: Boolean get() = true

    // A waiting receiver takes the element; with none, the element is queued.
    override fun offerInternal(element: E): Any {
        while (true) {
            val result = super.offerInternal(element)
            when {
                result === OFFER_SUCCESS -> return OFFER_SUCCESS
                result === OFFER_FAILED -> when (val sendResult = sendBuffered(element)) {
                    null -> return OFFER_SUCCESS
                    is Closed<*> -> return sendResult
                }
                result is Closed<*> -> return result
                else -> error("Invalid offerInternal result $result")
            }
        }
    }

    // The same for a select's onSend clause.
    override fun offerSelectInternal(element: E, select: SelectInstance<*>): Any {
        while (true) {
            val result = if (hasReceiveOrClosed)
                super.offerSelectInternal(element, select) else
                (select.performAtomicTrySelect(describeSendBuffered(element)) ?: OFFER_SUCCESS)
            when {
                result === ALREADY_SELECTED -> return ALREADY_SELECTED
                result === OFFER_SUCCESS -> return OFFER_SUCCESS
                result === OFFER_FAILED || result === RETRY_ATOMIC -> {}
                result is Closed<*> -> return result
                else -> error("Invalid result $result")
            }
        }
    }

    // On cancel, queued elements go to onUndeliveredElement; only suspended senders are resumed.
    override fun onCancelIdempotentList(list: InlineList<Send>, closed: Closed<*>) {
        var undeliveredElementException: UndeliveredElementException? = null
        list.forEachReversed {
            when (it) {
                is SendBuffered<*> -> {
                    @Suppress("UNCHECKED_CAST")
                    undeliveredElementException = onUndeliveredElement?.callUndeliveredElementCatchingException(it.element as E, undeliveredElementException)
                }
                else -> it.resumeSendClosed(closed)
            }
        }
        undeliveredElementException?.let { throw it }
    }
}
