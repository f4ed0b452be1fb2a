package com.example.hlk_sw16;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

/**
 * Network helpers for the screens that reach a device mapped to a port on this host.
 */
public class Utils {
	/**
	 * Returns this host's first non-loopback address, IPv4 when useIPv4 is true, else IPv6 without
	 * its zone; "" when there is none, which InetAddress.getByName resolves to loopback.
	 */
	public static String getIPAddress(boolean useIPv4) {
		try {
			for (NetworkInterface intf : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress addr : Collections.list(intf.getInetAddresses())) {
					if (addr.isLoopbackAddress() || (addr instanceof Inet4Address) != useIPv4)
						continue;
					String host = addr.getHostAddress();
					int zone = host.indexOf('%');
					return zone < 0 ? host : host.substring(0, zone);
				}
			}
		} catch (SocketException e) {
			e.printStackTrace();
		}
		return "";
	}
}
