/*
 * Stand-in for the outside SNMP library (not to be had): the SNMPv3 users known to a server,
 * kept in memory and, once a database is set, removed from its USM_USERS table too.
 */
package com.adventnet.snmp.snmp2.usm;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Vector;

import org.snmp4j.smi.OctetString;

public class USMUserTable {

	private final Vector<USMUserEntry> entries = new Vector<>();

	private Connection connection = null;

	public void setConnection(Connection connection) {
		this.connection = connection;
	}

	/** A snapshot: the table may change while the caller walks it. */
	public Enumeration<USMUserEntry> getEnumeration() {
		return new Vector<>(entries).elements();
	}

	public USMUserEntry getEntry(byte[] userName, byte[] engineID) {
		for (USMUserEntry entry : entries) {
			if (Arrays.equals(entry.getUserName(), userName)
					&& Arrays.equals(entry.getEngineEntry().getEngineID(), engineID))
				return entry;
		}
		return null;
	}

	public void addEntry(USMUserEntry entry) {
		entries.addElement(entry);
	}

	public void removeEntry(byte[] userName, byte[] engineID) throws SQLException {
		USMUserEntry entry = getEntry(userName, engineID);
		if (entry == null) return;
		if (connection != null) {
			try (PreparedStatement ps = connection.prepareStatement(
					"DELETE FROM USM_USERS WHERE USER_NAME = ? AND ENGINE_ID = ?")) {
				ps.setString(1, new String(userName));
				ps.setString(2, new OctetString(engineID).toHexString());
				ps.executeUpdate();
			}
		}
		entries.removeElement(entry);
	}
}
