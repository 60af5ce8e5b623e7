/*
 * Resolves a host name to its IP address string, returning null on any failure.
 */
package util;

import java.net.InetAddress;

public class NetworkUtils {
	public static String getIPAddressForHostName(String host) {
		try {
			return InetAddress.getByName(host).getHostAddress();
		} catch (Exception e) {
			return null;
		}
	}
}
