/*
 * Stand-in for the outside SNMP library (not to be had): the engines discovered so far.
 */
package com.adventnet.snmp.snmp2;

import java.net.InetAddress;
import java.util.Arrays;
import java.util.Vector;

public class SnmpEngineTable {

	private final Vector<SnmpEngineEntry> entries = new Vector<>();

	/**
	 * The engine at this port whose host resolves to the same address as the given one, so that
	 * "localhost" finds the engine stored for "127.0.0.1". Null when there is none.
	 */
	public SnmpEngineEntry getEntry(String host, int port) {
		try {
			InetAddress address = InetAddress.getByName(host);
			for (SnmpEngineEntry entry : entries) {
				if (entry.getRemotePort() == port && InetAddress.getByName(entry.getRemoteHost()).equals(address))
					return entry;
			}
		} catch (Exception e) {
			/* an unknown host has no engine */
		}
		return null;
	}

	public SnmpEngineEntry getEntry(byte[] engineID) {
		for (SnmpEngineEntry entry : entries) {
			if (Arrays.equals(entry.getEngineID(), engineID)) return entry;
		}
		return null;
	}

	public void addEntry(SnmpEngineEntry entry) {
		entries.addElement(entry);
	}
}
