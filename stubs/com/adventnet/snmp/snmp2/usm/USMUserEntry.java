/*
 * Stand-in for the outside SNMP library (not to be had): one SNMPv3 user of one engine.
 */
package com.adventnet.snmp.snmp2.usm;

import com.adventnet.snmp.snmp2.SnmpEngineEntry;

public class USMUserEntry {

	private final byte[] userName;

	private final SnmpEngineEntry engineEntry;

	private final int securityLevel;

	private final int authProtocol;

	private final int privProtocol;

	private final byte[] authPassword;

	private final byte[] privPassword;

	/**
	 * The level is 0 (noAuthNoPriv), 1 (authNoPriv) or 3 (authPriv); the protocols are the codes
	 * of SnmpTarget. An absent password is an empty array.
	 */
	public USMUserEntry(byte[] userName, SnmpEngineEntry engineEntry, int securityLevel, int authProtocol,
			int privProtocol, byte[] authPassword, byte[] privPassword) {
		this.userName = userName;
		this.engineEntry = engineEntry;
		this.securityLevel = securityLevel;
		this.authProtocol = authProtocol;
		this.privProtocol = privProtocol;
		this.authPassword = authPassword;
		this.privPassword = privPassword;
	}

	public byte[] getUserName() {
		return userName;
	}

	public SnmpEngineEntry getEngineEntry() {
		return engineEntry;
	}

	public int getSecurityLevel() {
		return securityLevel;
	}

	public int getAuthProtocol() {
		return authProtocol;
	}

	public int getPrivProtocol() {
		return privProtocol;
	}

	public byte[] getAuthPassword() {
		return authPassword;
	}

	public byte[] getPrivPassword() {
		return privPassword;
	}
}
