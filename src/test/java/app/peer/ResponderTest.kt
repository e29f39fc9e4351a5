/*
 * Drives a Responder with a proxy Stream that logs every call. Events for a protocol with a
 * registered handler reach that handler. Data or open events for unmatched protocols make the
 * responder reset the stream with code 100.
 */
package app.peer

import org.junit.Assert.assertEquals
import org.junit.Test
import quic.Stream
import java.lang.reflect.Proxy

class ResponderTest {

    @Test
    fun passesEventsToTheProtocolsHandler() {
        val calls = mutableListOf<String>()
        // Every Stream method call is recorded by name and arguments and returns null.
        val stream = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(Stream::class.java)) { _, method, args ->
            calls.add("${method.name} ${args.toList()}")
            null
        } as Stream
        val handlers = ProtocolHandlers()
        handlers[idProtocol] = object : ProtocolHandler {
            override fun handle(stream: Stream, data: ByteArray) { calls.add("handle ${data.size}") }
            override fun handleOpened(stream: Stream) { calls.add("opened") }
            override fun handleClosed(stream: Stream) { calls.add("closed") }
            override fun handleReset(stream: Stream) { calls.add("reset") }
        }
        val responder = Responder(handlers)
        responder.respond(stream, idProtocol, ByteArray(2))
        responder.notifyOpened(stream, idProtocol)
        responder.notifyClosed(stream, idProtocol)
        responder.notifyReset(stream, idProtocol)
        // Same name but a false second argument does not match the registered protocol, so the
        // stream is reset.
        responder.notifyOpened(stream, Protocol(idProtocol.name, false))
        responder.respond(stream, kadProtocol, ByteArray(0))
        assertEquals(listOf("handle 2", "opened", "closed", "reset", "resetStream [100]", "resetStream [100]"), calls)
        // Removing by the bare name string finds nothing, so the handler stays registered.
        assertEquals(null, handlers.remove("/ipfs/id/1.0.0" as Any))
        assertEquals(setOf("/ipfs/id/1.0.0"), handlers.protocolNames)
    }
}
