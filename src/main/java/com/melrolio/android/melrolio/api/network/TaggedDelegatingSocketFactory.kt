/*
 * Wraps another SocketFactory so that every socket it hands out is tagged for TrafficStats. Each
 * createSocket overload passes its arguments to the delegate unchanged and sends the result
 * through tagged. The calling thread's own stats tag is restored afterwards, so callers on that
 * thread keep their tag.
 */
package com.melrolio.android.melrolio.api.network

import android.net.TrafficStats
import java.net.InetAddress
import java.net.Socket
import javax.net.SocketFactory

/**
 * Creates its sockets through [delegate] and tags each one with [tag] for the network statistics,
 * so no socket of the client counts as untagged traffic.
 */
class TaggedDelegatingSocketFactory(
    private val delegate: SocketFactory,
    private val tag: Int
) : SocketFactory() {

    /**
     * The unconnected form; because it is tagged before connect, all of its traffic counts under
     * the tag.
     */
    override fun createSocket(): Socket = tagged(delegate.createSocket())

    override fun createSocket(host: String?, port: Int): Socket = tagged(delegate.createSocket(host, port))

    override fun createSocket(host: String?, port: Int, localHost: InetAddress?, localPort: Int): Socket =
        tagged(delegate.createSocket(host, port, localHost, localPort))

    override fun createSocket(host: InetAddress?, port: Int): Socket = tagged(delegate.createSocket(host, port))

    override fun createSocket(address: InetAddress?, port: Int, localAddress: InetAddress?, localPort: Int): Socket =
        tagged(delegate.createSocket(address, port, localAddress, localPort))

    /**
     * Tags the socket under [tag] and puts the thread's own tag back afterwards.
     */
    private fun tagged(socket: Socket): Socket {
        // Read first so the caller thread's tag, whatever it was, can be put back.
        val threadTag = TrafficStats.getThreadStatsTag()
        // tagSocket applies the thread's current tag, so the thread must carry the tag before that
        // call.
        TrafficStats.setThreadStatsTag(tag)
        try {
            TrafficStats.tagSocket(socket)
        } finally {
            // Runs in finally, so a failing tagSocket still restores the thread's tag; the
            // exception then propagates and no socket is returned.
            TrafficStats.setThreadStatsTag(threadTag)
        }
        return socket
    }
}
