/*
 * Runs the panel's Add Entry, Connect and Delete Entry jobs against one real snmpd, which is
 * started before the class and destroyed after it. Each test checks the resulting table rows, USM
 * table entries, database rows and dialog texts. Each test uses its own named in-memory H2
 * database, so stored users never cross between tests. Dialog texts come from the PanelFixture
 * watcher's queue, so a null message after a click means no dialog appeared.
 */
package com.adventnet.v3settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collections;

import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Add, Connect and Delete against snmpd on 127.0.0.1, with the users kept in H2. */
public class AgentJobsTest {

	/**
	 * Shared by every test in the class. It is set once in startAgent, and each add call fills it
	 * into the form.
	 */
	static int port;

	static Process agent;

	@BeforeClass
	public static void startAgent() throws Exception {
		port = PanelFixture.freePort();
		agent = PanelFixture.startAgent(port);
	}

	@AfterClass
	public static void stopAgent() {
		agent.destroy();
	}

	/**
	 * DB_CLOSE_DELAY=-1 keeps the in-memory database alive after its last connection closes, so
	 * storedRows and a second panel see the rows the first panel wrote.
	 */
	static String database(String name) {
		return "jdbc:h2:mem:" + name + ";DB_CLOSE_DELAY=-1";
	}

	/** A connected panel; its timeout is cut to 2 seconds so that the failures come quickly. */
	static PanelFixture connected(String url) throws Exception {
		PanelFixture ui = new PanelFixture(new V3Settings());
		ui.panel.target.setTimeout(2);
		ui.panel.initJdbcParams("org.h2.Driver", url, "sa", "");
		return ui;
	}

	/** Fills the form for the agent and clicks Add Entry; returns the message shown, or null. */
	static String add(PanelFixture ui, String user, String level, String auth, String authPassword, String priv,
			String privPassword) throws Exception {
		// The port is passed as text because the form field is a text field.
		ui.fill("localhost", "" + port, user, level, auth, authPassword, priv, privPassword);
		ui.click("Add Entry");
		// Waits up to one second. In these tests, null is how a successful add shows.
		return PanelFixture.nextMessage();
	}

	/**
	 * Counts the stored USM_USERS rows for one user name, reading the database directly rather
	 * than through the panel.
	 */
	static int storedRows(String url, String user) throws SQLException {
		try (Connection c = DriverManager.getConnection(url, "sa", "");
				PreparedStatement ps = c.prepareStatement("SELECT COUNT(*) FROM USM_USERS WHERE USER_NAME = ?")) {
			ps.setString(1, user);
			try (ResultSet rs = ps.executeQuery()) {
				rs.next();
				return rs.getInt(1);
			}
		}
	}

	@Test
	public void addStoresCheckedUsersAndReportsEachFailure() throws Exception {
		String url = database("add");
		PanelFixture ui = connected(url);
		// A wrong auth password is expected to fail at time synchronisation, before any
		// privacy-level request is made.
		assertEquals("TimeSync failed", add(ui, "shaaes", "Auth,Priv", "SHA", "wrongpassword", "CFB-AES-128", "aespassword"));
		// The auth password is right here, so only the privacy-level request is expected to fail.
		assertEquals("PrivProtocol or PrivPassword may be wrong",
				add(ui, "md5des", "Auth,Priv", "MD5", "md5password", "CBC-DES", "wrongpassword"));
		// Neither failed add may leave a row behind.
		assertEquals(0, ui.panel.table.getRowCount());
		assertNull(add(ui, "md5des", "Auth,Priv", "MD5", "md5password", "CBC-DES", "despassword"));
		assertNull(add(ui, "shaaes", "Auth,Priv", "SHA", "shapassword", "CFB-AES-128", "aespassword"));
		assertEquals(2, ui.panel.table.getRowCount());
		// Row 1 is shaaes, the second user added. Its 11-character "shapassword" shows as 11
		// asterisks.
		assertEquals("***********", ui.panel.table.getValueAt(1, V3Settings.AUPA));
		assertEquals("CFB-AES-128", ui.panel.table.getValueAt(1, V3Settings.PRPR));
		assertEquals(1, storedRows(url, "shaaes"));
		assertEquals(2, Collections.list(ui.panel.usmTable.getEnumeration()).size());

		// Only a prefix is compared because the text goes on past the host name.
		assertTrue(add(ui, "md5des", "Auth,Priv", "MD5", "md5password", "CBC-DES", "despassword")
				.startsWith("User already present for  localhost "));
		assertEquals("PrivPassword should be specified if privacy is used.",
				add(ui, "md5des", "Auth,Priv", "MD5", "md5password", "CBC-DES", ""));
		// A non-numeric port must be rejected with a message naming the bad text.
		ui.fill("localhost", "abc", "md5des", "noAuth,noPriv", "MD5", "", "CBC-DES", "");
		ui.click("Add Entry");
		assertEquals("Invalid port: abc", PanelFixture.nextMessage());
		// A freshly freed port has no agent behind it, so discovery gets no answer within the
		// 2-second timeout.
		ui.fill("localhost", "" + PanelFixture.freePort(), "nobody", "noAuth,noPriv", "MD5", "", "CBC-DES", "");
		ui.click("Add Entry");
		assertEquals("Discovery failed for user  nobody", PanelFixture.nextMessage());
		// The two failures above must leave the earlier two rows untouched.
		assertEquals(2, ui.panel.table.getRowCount());
	}

	@Test
	public void connectListsStoredUsersAndAnUnknownDriverBlocksAddAndDelete() throws Exception {
		String url = database("connect");
		// The first panel stores md5des in the "connect" database and is then dropped.
		assertNull(add(connected(url), "md5des", "Auth,Priv", "MD5", "md5password", "CBC-DES", "despassword"));
		PanelFixture second = connected(url);
		// A second panel on the same URL must list the stored user from the database alone.
		assertEquals(1, second.panel.table.getRowCount());
		assertEquals("md5des", second.panel.table.getValueAt(0, V3Settings.USER));
		// "despassword" has 11 characters, so it shows as 11 asterisks.
		assertEquals("***********", second.panel.table.getValueAt(0, V3Settings.PRPA));

		PanelFixture third = new PanelFixture(new V3Settings());
		try {
			// An unknown driver class must surface as an SQLException carrying the driver name.
			third.panel.initJdbcParams("no.such.Driver", url, "sa", "");
			// Reached only if initJdbcParams returned normally.
			throw new AssertionError("no SQLException");
		} catch (SQLException e) {
			assertEquals("Driver class not found:  no.such.Driver", e.getMessage());
		}
		// With no connection, both Add and Delete must refuse with the same message and never
		// reach the agent.
		assertEquals("Database not connected", add(third, "md5des", "Auth,Priv", "MD5", "md5password", "CBC-DES", "despassword"));
		third.click("Delete Entry");
		assertEquals("Database not connected", PanelFixture.nextMessage());
	}

	@Test
	public void deleteRemovesSelectedRowFromTableUsmAndDatabase() throws Exception {
		String url = database("delete");
		PanelFixture ui = connected(url);
		// nouser is added first, so it sits at row 0.
		assertNull(add(ui, "nouser", "noAuth,noPriv", "MD5", "", "CBC-DES", ""));
		assertNull(add(ui, "md5des", "Auth,noPriv", "MD5", "md5password", "CBC-DES", ""));
		assertEquals(1, storedRows(url, "nouser"));
		// Selection changes a Swing table, so it runs on the event thread and finishes before the
		// click.
		SwingUtilities.invokeAndWait(() -> ui.panel.table.setRowSelectionInterval(0, 0));
		ui.click("Delete Entry");
		assertEquals(1, ui.panel.table.getRowCount());
		assertEquals("md5des", ui.panel.table.getValueAt(0, V3Settings.USER));
		// Delete must remove the user from the table, the database and the USM table together.
		assertEquals(0, storedRows(url, "nouser"));
		assertEquals(1, Collections.list(ui.panel.usmTable.getEnumeration()).size());
	}
}
