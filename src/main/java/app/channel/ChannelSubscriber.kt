/*
 * A producer coroutine tied to a channel: finishing normally closes the channel, and cancellation
 * closes it with the cause.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "CANNOT_OVERRIDE_INVISIBLE_MEMBER", "OPT_IN_USAGE_ERROR")

package app.channel

import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ChannelCoroutine
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.handleCoroutineException
import kotlin.coroutines.CoroutineContext

internal class ChannelSubscriber<E>(parentContext: CoroutineContext, channel: Channel<E>) : ChannelCoroutine<E>(parentContext, channel, true, true), ProducerScope<E> {
    override val isActive: Boolean get() = super.isActive

    override fun onCompleted(value: Unit) {
        channel.close()
    }

    override fun onCancelled(cause: Throwable, handled: Boolean) {
        // If the channel was already closed, the cause cannot reach receivers, so an unhandled one
        // goes to the context's exception handler.
        if (!channel.close(cause)) {
            if (!handled) handleCoroutineException(context, cause)
        }
    }
}
