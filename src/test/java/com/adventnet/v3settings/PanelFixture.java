package com.adventnet.v3settings;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.net.DatagramSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Drives a V3Settings panel as a user does: its fields found by walking the component tree, its
 * buttons clicked on the event thread, and each dialog read and answered by a watcher thread.
 * Also starts Debian's snmpd on 127.0.0.1 at a free port with three users.
 */
class PanelFixture {

	/**
	 * Shared by every fixture; the constructor empties it so that messages from an earlier test
	 * are not read.
	 */
	static final LinkedBlockingQueue<String> messages = new LinkedBlockingQueue<>();

	/** The option the watcher chooses in the next dialogs. */
	static volatile int answer = JOptionPane.YES_OPTION;

	static {
		// Every 50 ms, takes the first option pane of a showing dialog, records its message,
		// answers it and waits until the dialog has closed.
		Thread watcher = new Thread(() -> {
			while (true) {
				for (Window w : Window.getWindows()) {
					if (w instanceof JDialog && w.isShowing()) {
						JOptionPane pane = find((JDialog) w, JOptionPane.class).get(0);
						messages.add(String.valueOf(pane.getMessage()));
						// Set on the event thread. A modal dialog keeps dispatching events, and
						// setting the value closes an option pane dialog.
						SwingUtilities.invokeLater(() -> pane.setValue(answer));
						while (w.isShowing()) pause();
					}
				}
				pause();
			}
		});
		// Daemon, so the endless loop does not keep the JVM alive after the tests.
		watcher.setDaemon(true);
		watcher.start();
	}

	private static void pause() {
		try {
			Thread.sleep(50);
		} catch (InterruptedException e) {
			/* the watcher runs until the tests end */
		}
	}

	final V3Settings panel;

	PanelFixture(V3Settings panel) {
		this.panel = panel;
		messages.clear();
	}

	/** Components of exactly this class, in the order the tree holds them. */
	static <T> List<T> find(Container root, Class<T> type) {
		List<T> found = new ArrayList<>();
		for (Component c : root.getComponents()) {
			// Exact class only: a JPasswordField, being a JTextField subclass, is not counted by
			// field().
			if (c.getClass() == type) found.add(type.cast(c));
			if (c instanceof Container) found.addAll(find((Container) c, type));
		}
		return found;
	}

	/** 0 host, 1 port, 2 user. */
	JTextField field(int i) {
		return find(panel, JTextField.class).get(i);
	}

	/** 0 security level, 1 priv protocol, 2 auth protocol. */
	JComboBox combo(int i) {
		return find(panel, JComboBox.class).get(i);
	}

	/** 0 auth password, 1 priv password. */
	JPasswordField password(int i) {
		return find(panel, JPasswordField.class).get(i);
	}

	void click(String text) throws Exception {
		for (JButton button : find(panel, JButton.class)) {
			if (text.equals(button.getText())) {
				// Waits until the handler returns. A modal dialog it opens blocks this wait until
				// the watcher answers it.
				SwingUtilities.invokeAndWait(button::doClick);
				return;
			}
		}
		throw new AssertionError("no button " + text);
	}

	/** The message of the next dialog, or null when none shows within a second. */
	static String nextMessage() throws InterruptedException {
		// A test that expects no dialog therefore waits the whole second.
		return messages.poll(1, TimeUnit.SECONDS);
	}

	/** Fills the form, picking the level and protocols by the texts the combos show. */
	void fill(String host, String port, String user, String level, String auth, String authPassword,
			String priv, String privPassword) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			field(0).setText(host);
			field(1).setText(port);
			field(2).setText(user);
			// The level goes first, because choosing it clears the password fields; the passwords
			// are set afterwards.
			combo(0).setSelectedItem(level);
			combo(2).setSelectedItem(auth);
			combo(1).setSelectedItem(priv);
			password(0).setText(authPassword);
			password(1).setText(privPassword);
		});
	}

	/** snmpd on 127.0.0.1 with an MD5/DES user, an SHA/AES user and a noAuth user; returns it. */
	static Process startAgent(int port) throws Exception {
		File dir = Files.createTempDirectory("snmpd").toFile();
		File conf = new File(dir, "snmpd.conf");
		Files.writeString(conf.toPath(), "createUser md5des MD5 md5password DES despassword\n"
				+ "createUser shaaes SHA shapassword AES aespassword\ncreateUser nouser\n"
				+ "rouser md5des priv\nrouser shaaes priv\nrouser nouser noauth\n");
		File log = new File(dir, "snmpd.log");
		// -f keeps snmpd in the foreground so that destroy() stops it. -C reads only the given
		// config file.
		ProcessBuilder pb = new ProcessBuilder("/usr/sbin/snmpd", "-f", "-Lf", log.getPath(), "-C", "-c",
				conf.getPath(), "udp:127.0.0.1:" + port);
		// Keeps snmpd's persistent state in the temporary folder.
		pb.environment().put("SNMP_PERSISTENT_DIR", dir.getPath());
		pb.environment().put("MIBS", "");
		Process agent = pb.redirectErrorStream(true).redirectOutput(new File(dir, "out")).start();
		// Waits up to 100 × 100 ms = 10 s for the startup line in the log, and returns the process
		// either way.
		for (int i = 0; i < 100 && !(log.exists() && Files.readString(log.toPath()).contains("NET-SNMP version")); i++)
			Thread.sleep(100);
		return agent;
	}

	static int freePort() throws Exception {
		// Port 0 gives a free UDP port. The socket is closed on return so that snmpd can bind it.
		try (DatagramSocket socket = new DatagramSocket(0)) {
			return socket.getLocalPort();
		}
	}
}
