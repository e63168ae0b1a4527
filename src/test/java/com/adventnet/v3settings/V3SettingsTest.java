/*
 * Covers the panel jobs that need no agent. These are its default columns and fields, the messages
 * of Add and Delete on an empty form, and how the security level enables and clears fields. They
 * also include filling the form from a selected row, rebuilding rows on Refresh, and the Quit
 * confirmation. Stored users are written into H2 directly, between a first initJdbcParams that
 * prepares the tables and a second one that loads them into the tested panel.
 */
package com.adventnet.v3settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.InvocationTargetException;
import java.security.Permission;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.Test;

/** The jobs of the panel that need no agent. */
public class V3SettingsTest {

	/**
	 * JUnit builds a new instance for each test method, so each test gets a fresh panel and an
	 * emptied message queue.
	 */
	private final PanelFixture ui = new PanelFixture(new V3Settings());

	@Test
	public void panelShowsTableFormAndButtons() throws Exception {
		String[] columns = { "UserName", "Security Level", "Auth Protocol", "Priv Protocol", "Auth Password",
				"Priv Password", "Target Host", "Target Port" };
		assertEquals(columns.length, ui.panel.table.getColumnCount());
		for (int i = 0; i < columns.length; i++)
			assertEquals(columns[i], ui.panel.table.getColumnName(i));
		assertEquals("localhost", ui.field(0).getText());
		assertEquals("161", ui.field(1).getText());
		assertEquals(3, ui.combo(0).getItemCount());
		// Any dialog from Refresh would be queued first, so the Delete message check below also
		// proves that Refresh showed none.
		ui.click("Refresh");
		ui.click("Delete Entry");
		assertEquals("Select any of the entry in the table to delete", PanelFixture.nextMessage());
		ui.click("Add Entry");
		assertEquals("UserName should be specified.", PanelFixture.nextMessage());
	}

	@Test
	public void securityLevelEnablesDisablesAndClears() throws Exception {
		// All these reads and changes touch Swing components, so they run together on the event
		// thread.
		SwingUtilities.invokeAndWait(() -> {
			ui.combo(0).setSelectedItem("Auth,Priv");
			assertTrue(ui.password(0).isEnabled() && ui.password(1).isEnabled());
			assertTrue(ui.combo(1).isEnabled() && ui.combo(2).isEnabled());
			ui.password(0).setText("authpass1");
			ui.password(1).setText("privpass1");
			// Lowering the level to Auth,noPriv must clear and disable only the privacy password,
			// keeping the auth password.
			ui.combo(0).setSelectedItem("Auth,noPriv");
			assertEquals("", new String(ui.password(1).getPassword()));
			assertFalse(ui.password(1).isEnabled());
			assertEquals("authpass1", new String(ui.password(0).getPassword()));
			assertTrue(ui.password(0).isEnabled() && ui.combo(2).isEnabled());
			// At noAuth,noPriv, the auth password is cleared and the auth password field and auth
			// protocol combo are disabled.
			ui.combo(0).setSelectedItem("noAuth,noPriv");
			assertEquals("", new String(ui.password(0).getPassword()));
			assertFalse(ui.password(0).isEnabled() || ui.password(1).isEnabled() || ui.combo(2).isEnabled());
		});
	}

	/** Two stored users, alice (Auth,Priv) and bob (Auth,noPriv), loaded by initJdbcParams. */
	private void connectWithTwoUsers(String db) throws Exception {
		String url = "jdbc:h2:mem:" + db + ";DB_CLOSE_DELAY=-1";
		// A connection from a throwaway panel runs first so that the tables exist for the inserts
		// below.
		new V3Settings().initJdbcParams("org.h2.Driver", url, "sa", "");
		try (Connection c = DriverManager.getConnection(url, "sa", "")) {
			insert(c, "INSERT INTO USM_ENGINES VALUES (?, ?, ?)", "80:00:1f:88:01", "127.0.0.1", 1161);
			String users = "INSERT INTO USM_USERS VALUES (?, ?, ?, ?, ?, ?, ?)";
			// The columns are user, engine, level, auth protocol, auth password, priv protocol and
			// priv password. alice's level 3 and priv protocol 50 are expected to show as
			// Auth,Priv and CBC-DES.
			insert(c, users, "alice", "80:00:1f:88:01", 3, 21, "alicepass", 50, "aliceprivate");
			// bob's level 1 and auth protocol 22 are expected to show as Auth,noPriv and SHA.
			insert(c, users, "bob", "80:00:1f:88:01", 1, 22, "bobpassword", 51, "");
		}
		// The tested panel connects only after the rows exist, so it loads both users.
		ui.panel.initJdbcParams("org.h2.Driver", url, "sa", "");
	}

	private static void insert(Connection c, String sql, Object... values) throws Exception {
		try (PreparedStatement ps = c.prepareStatement(sql)) {
			for (int i = 0; i < values.length; i++)
				ps.setObject(i + 1, values[i]);
			ps.executeUpdate();
		}
	}

	/**
	 * Returns -1 when no row holds the user.
	 */
	private int rowOf(String user) {
		for (int i = 0; i < ui.panel.table.getRowCount(); i++)
			if (user.equals(ui.panel.table.getValueAt(i, V3Settings.USER))) return i;
		return -1;
	}

	private void select(String user) throws Exception {
		int row = rowOf(user);
		SwingUtilities.invokeAndWait(() -> ui.panel.table.setRowSelectionInterval(row, row));
	}

	@Test
	public void selectingRowFillsFormWithItsRealPasswords() throws Exception {
		connectWithTwoUsers("select");
		// The 9-character "alicepass" shows as 9 asterisks in the table, but selecting the row
		// must put the real text in the form.
		assertEquals("*********", ui.panel.table.getValueAt(rowOf("alice"), V3Settings.AUPA));
		select("alice");
		assertEquals("alice", ui.field(2).getText());
		// The port comes from the engine row, 1161, not from the default of 161.
		assertEquals("1161", ui.field(1).getText());
		assertEquals("Auth,Priv", ui.combo(0).getSelectedItem());
		assertEquals("CBC-DES", ui.combo(1).getSelectedItem());
		assertEquals("alicepass", new String(ui.password(0).getPassword()));
		assertEquals("aliceprivate", new String(ui.password(1).getPassword()));
		select("bob");
		assertEquals("Auth,noPriv", ui.combo(0).getSelectedItem());
		assertEquals("SHA", ui.combo(2).getSelectedItem());
		assertEquals("bobpassword", new String(ui.password(0).getPassword()));
	}

	@Test
	public void refreshRebuildsRowsWithTheirOwnPasswords() throws Exception {
		connectWithTwoUsers("refresh");
		// alice is removed from the USM table alone, using the same engine ID bytes as the engine
		// row. Refresh must then rebuild the rows from that table.
		ui.panel.usmTable.removeEntry("alice".getBytes(), new byte[] { (byte) 0x80, 0, 0x1f, (byte) 0x88, 1 });
		ui.click("Refresh");
		assertEquals(1, ui.panel.table.getRowCount());
		select("bob");
		// After the rebuild, bob's row must still yield bob's own password.
		assertEquals("bobpassword", new String(ui.password(0).getPassword()));
	}

	@Test
	public void quitAsksAndEndsTheProgramOnYes() throws Exception {
		SecurityManager before = System.getSecurityManager();
		// Every permission is allowed except exit, which throws instead. A Yes answer therefore
		// surfaces as an InvocationTargetException from invokeAndWait rather than ending the test
		// JVM.
		System.setSecurityManager(new SecurityManager() {
			public void checkPermission(Permission p) {
			}

			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		V3Settings.ButtonListener quit = ui.panel.new ButtonListener();
		try {
			// With No chosen, the dialog is shown and answered, and the call returns normally.
			PanelFixture.answer = JOptionPane.NO_OPTION;
			SwingUtilities.invokeAndWait(() -> quit.actionPerformed(null));
			assertEquals("Do you want to Quit?", PanelFixture.nextMessage());
			PanelFixture.answer = JOptionPane.YES_OPTION;
			SwingUtilities.invokeAndWait(() -> quit.actionPerformed(null));
			// Reached only if the Yes answer did not try to exit.
			throw new AssertionError("Yes did not end the program");
		} catch (InvocationTargetException e) {
			assertEquals("exit 0", e.getCause().getMessage());
		} finally {
			System.setSecurityManager(before);
			// The answer is reset to Yes so later tests see their dialogs accepted.
			PanelFixture.answer = JOptionPane.YES_OPTION;
		}
		// The second dialog's message is still queued, because the exception skipped reading it.
		assertEquals("Do you want to Quit?", PanelFixture.nextMessage());
	}
}
