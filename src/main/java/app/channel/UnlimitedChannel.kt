@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "CANNOT_OVERRIDE_INVISIBLE_MEMBER")

package app.channel

import kotlinx.coroutines.channels.AbstractChannel

internal open class UnlimitedChannel<E>(
    onUndeliveredElement: ((E) -> Unit)?
) : AbstractChannel<E>(onUndeliveredElement) {

    /**
     * All four flags are fixed true and final, so no subclass can give this channel a buffer.
     */
    final override val isBufferAlwaysFull: Boolean get() = true
    final override val isBufferFull: Boolean get() = true
    final override val isBufferAlwaysEmpty: Boolean get() = true
    final override val isBufferEmpty: Boolean get() = true
}
