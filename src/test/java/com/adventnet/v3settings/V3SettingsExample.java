package com.adventnet.v3settings;

import java.awt.BorderLayout;
import java.sql.SQLException;

import javax.swing.JButton;
import javax.swing.JFrame;

/**
 * Frames the panel with a Quit button. The arguments name the database (driver, URL, user,
 * password); by default an H2 file database in the current folder keeps the users between runs.
 */
public class V3SettingsExample {

	public static void main(String[] args) {
		String[] db = { "org.h2.Driver", "jdbc:h2:./v3settings", "sa", "" };
		// Arguments replace the defaults from the front; for example, two arguments change only
		// the driver and the URL. More than four are ignored.
		System.arraycopy(args, 0, db, 0, Math.min(args.length, db.length));
		V3Settings panel = new V3Settings();
		try {
			panel.initJdbcParams(db[0], db[1], db[2], db[3]);
		} catch (SQLException e) {
			// The frame still opens, without a database.
			System.out.println(e.getMessage());
		}
		JButton quit = new JButton("Quit");
		// The panel's own listener runs Quit, which asks before ending the program.
		quit.addActionListener(panel.new ButtonListener());
		JFrame frame = new JFrame("SNMPv3 users");
		frame.getContentPane().add(panel, BorderLayout.CENTER);
		frame.getContentPane().add(quit, BorderLayout.SOUTH);
		frame.pack();
		frame.setVisible(true);
	}
}
