/*
 * Stand-in for the outside SNMP library (not to be had): an agent's SNMPv3 engine, as discovered
 * at a host and port.
 */
package com.adventnet.snmp.snmp2;

public class SnmpEngineEntry {

	private final String remoteHost;

	private final int remotePort;

	private final byte[] engineID;

	public SnmpEngineEntry(String remoteHost, int remotePort, byte[] engineID) {
		this.remoteHost = remoteHost;
		this.remotePort = remotePort;
		this.engineID = engineID;
	}

	public byte[] getEngineID() {
		return engineID;
	}

	public String getRemoteHost() {
		return remoteHost;
	}

	public int getRemotePort() {
		return remotePort;
	}
}
