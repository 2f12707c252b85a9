package app.channel

import app.coroutines.CoroutineErrors
import kotlin.coroutines.CoroutineContext

internal class ChannelSubscriber<E>(parentContext: CoroutineContext, channel: Channel<E>) : ChannelCoroutine<E>(parentContext, channel, true, true), ChannelScope<E> {
    override val isActive: Boolean get() = super.isActive

    override fun onCompleted(value: Unit) {
        channel.close()
    }

    override fun onCancelled(cause: Throwable, handled: Boolean) {
        // Only a close that fails because the channel is already closed lets an unhandled cause
        // reach the context's handler.
        if (!channel.close(cause)) {
            if (!handled) CoroutineErrors.handle(context, cause)
        }
    }
}
