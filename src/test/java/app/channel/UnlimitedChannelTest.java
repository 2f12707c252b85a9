/*
 * Sends two elements into an unlimited channel with no receiver running, then receives them and
 * checks they come back in send order. Each call runs in its own runBlocking, so a send that
 * waited for a receiver would hang until the 10-second timeout failed the test.
 */
package app.channel;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;

/** The unlimited channel: a sender never waits for a receiver. */
public class UnlimitedChannelTest {

    @Test(timeout = 10000)
    public void elementsSentWithNoReceiverAreQueuedInOrder() throws Exception {
        UnlimitedChannel<String> channel = new UnlimitedChannel<>(null);
        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, cont) -> channel.send("a", cont));
        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, cont) -> channel.send("b", cont));
        assertEquals("a", BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, cont) -> channel.receive(cont)));
        assertEquals("b", BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, cont) -> channel.receive(cont)));
    }
}
