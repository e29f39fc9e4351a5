package app.peer

import java.net.InetAddress
import java.net.NetworkInterface

/** The addresses of this device that peers on its networks can dial. */
object LocalNetwork {
    fun localAddresses(): List<InetAddress> = NetworkInterface.getNetworkInterfaces().toList()
        .filter { it.isUp && !it.isLoopback }
        .flatMap { it.inetAddresses.toList() }
        .filter { !it.isLinkLocalAddress && !it.isLoopbackAddress }
}
