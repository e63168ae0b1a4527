/*
 * Switches the panel's texts to French bundles written as properties files in temporary folders.
 * It checks the column names, labels, combo items and button text, then uses setNormal to return
 * to English. One test adds a user through a translated security level, to show that the
 * translated item still selects Auth,noPriv. Another resolves the bundle folder against an
 * applet's code base. SnmpV3Utils keeps the locale, bundle settings and applet in static fields
 * shared across tests, so backToEnglish resets them after each test.
 */
package com.adventnet.v3settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.io.File;
import java.io.FileWriter;
import java.io.Writer;
import java.net.URL;
import java.nio.file.Files;
import java.util.Locale;
import java.util.Properties;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

/** Texts from the caller's bundle, found in a folder or beside an applet's code base. */
public class TranslateTest {

	private V3Settings panel;

	/**
	 * Writes only name_fr.properties. For Locale.FRANCE, ResourceBundle finds no fr_FR file and
	 * falls back to this fr one.
	 */
	private static File bundle(File folder, String name, String... pairs) throws Exception {
		folder.mkdirs();
		Properties texts = new Properties();
		for (int i = 0; i < pairs.length; i += 2)
			texts.setProperty(pairs[i], pairs[i + 1]);
		try (Writer out = new FileWriter(new File(folder, name + "_fr.properties"))) {
			texts.store(out, null);
		}
		return folder;
	}

	/**
	 * Alternating key and French text, read two at a time by bundle.
	 */
	private static final String[] FRENCH = { "UserName", "Utilisateur", "Target Host", "Hôte", "Add Entry", "Ajouter",
			"noAuth,noPriv", "sansAuth,sansPriv", "Auth,noPriv", "Auth,sansPriv", "Auth,Priv", "Auth,avecPriv" };

	/**
	 * The locale, bundle name and search path are set before internationalize, which is when the
	 * panel reads the bundle.
	 */
	private void translate(V3Settings panel, String name, String path) throws Exception {
		this.panel = panel;
		panel.setLocale(Locale.FRANCE);
		panel.setBundleName(name);
		panel.setSearchPath(path);
		SwingUtilities.invokeAndWait(panel::internationalize);
	}

	@After
	public void backToEnglish() throws Exception {
		SwingUtilities.invokeAndWait(panel::setNormal);
		// The applet is static in SnmpV3Utils, so if it were left set, later panels would look for
		// bundles under this test's code base.
		SnmpV3Utils.setApplet(null);
	}

	@Test
	public void internationalizeShowsBundleTextsAndSetNormalEnglish() throws Exception {
		File folder = bundle(Files.createTempDirectory("texts").toFile(), "Texts", FRENCH);
		// The Other bundle translates only UserName. It is used later to show that a new bundle
		// name takes effect.
		bundle(folder, "Other", "UserName", "Nom");
		PanelFixture ui = new PanelFixture(new V3Settings());
		translate(ui.panel, "Texts", folder.getPath());
		assertEquals("Utilisateur", ui.panel.table.getColumnName(V3Settings.USER));
		// The first JLabel in the tree is the target host label.
		assertEquals("Hôte", PanelFixture.find(ui.panel, JLabel.class).get(0).getText());
		assertEquals("Auth,sansPriv", ui.combo(0).getItemAt(1));
		ui.click("Ajouter");
		// The validation text stays in English: FRENCH has no such key, and a missing key stands
		// for itself.
		assertEquals("UserName should be specified.", PanelFixture.nextMessage());
		SwingUtilities.invokeAndWait(ui.panel::setNormal);
		assertEquals("UserName", ui.panel.table.getColumnName(V3Settings.USER));
		assertEquals("Auth,noPriv", ui.combo(0).getItemAt(1));
		// Switching to the Other bundle must replace the Texts bundle, not keep the earlier one.
		translate(ui.panel, "Other", folder.getPath());
		assertEquals("Nom", ui.panel.table.getColumnName(V3Settings.USER));
	}

	@Test
	public void translatedAuthNoPrivUserIsAddedWithItsProtocolAndPassword() throws Exception {
		File folder = bundle(Files.createTempDirectory("texts").toFile(), "Texts", FRENCH);
		int port = PanelFixture.freePort();
		Process agent = PanelFixture.startAgent(port);
		try {
			PanelFixture ui = new PanelFixture(new V3Settings());
			translate(ui.panel, "Texts", folder.getPath());
			// The level is picked by its French text "Auth,sansPriv".
			ui.fill("localhost", "" + port, "md5des", "Auth,sansPriv", "MD5", "md5password", "CBC-DES", "");
			ui.click("Ajouter");
			assertNull(PanelFixture.nextMessage());
			assertEquals("MD5", ui.panel.table.getValueAt(0, V3Settings.AUPR));
			// Read through the panel rather than its table, the auth password is expected in
			// clear.
			assertEquals("md5password", ui.panel.getValueAt(0, V3Settings.AUPA));
		} finally {
			agent.destroy();
		}
	}

	@Test
	public void appletPanelFindsBundleFromItsCodeBase() throws Exception {
		File codeBase = Files.createTempDirectory("applet").toFile();
		// The bundle lies in the i18n subfolder of the code base. The directory URL ends in "/",
		// so the relative path "i18n/" resolves inside it.
		bundle(new File(codeBase, "i18n"), "Texts", FRENCH);
		Applet applet = new Applet();
		// Only getCodeBase matters for finding the bundle. The other stub methods return fixed
		// values.
		applet.setStub(new AppletStub() {
			public boolean isActive() {
				return true;
			}

			public URL getDocumentBase() {
				return getCodeBase();
			}

			public URL getCodeBase() {
				try {
					return codeBase.toURI().toURL();
				} catch (Exception e) {
					throw new IllegalStateException(e);
				}
			}

			public String getParameter(String name) {
				return null;
			}

			public AppletContext getAppletContext() {
				return null;
			}

			public void appletResize(int width, int height) {
			}
		});
		translate(new V3Settings(applet), "Texts", "i18n");
		assertEquals("Utilisateur", panel.table.getColumnName(V3Settings.USER));
	}
}
