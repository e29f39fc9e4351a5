package app.peer

import java.net.InetAddress

object AddressFilter {
    /** This device's own addresses, which are never punched. */
    fun excludedAddresses(): Collection<InetAddress> = LocalNetwork.localAddresses() + InetAddress.getLoopbackAddress()

    /** Whether the address is on a local network (loopback, link-local or site-local). */
    fun matches(address: InetAddress) =
        address.isLoopbackAddress || address.isLinkLocalAddress || address.isSiteLocalAddress
}
