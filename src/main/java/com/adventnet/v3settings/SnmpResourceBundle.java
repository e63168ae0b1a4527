package com.adventnet.v3settings;

import java.applet.Applet;
import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * The caller's properties bundle bundleName, for one locale with the usual fallback (en_US, then
 * en, then the base file), read from the folder searchPath or, with an applet, from searchPath
 * relative to the applet's code base.
 */
public class SnmpResourceBundle {

	public static String bundleName = "V3Settings";

	public static String searchPath = ".";

	private ResourceBundle bundle = null;

	SnmpResourceBundle(Locale locale, Applet applet) {
		try {
			// URLClassLoader takes a URL that ends in "/" as a folder and any other URL as a jar
			// file, so the slash is always added.
			String folder = searchPath.endsWith("/") ? searchPath : searchPath + "/";
			URL base = (applet == null) ? new File(folder).toURI().toURL() : new URL(applet.getCodeBase(), folder);
			// With a null parent the loader searches only this folder, so a bundle of the same
			// name on the application class path is never used.
			bundle = ResourceBundle.getBundle(bundleName, locale, new URLClassLoader(new URL[] { base }, null));
		} catch (Exception e) {
			/* no bundle: every key stands for itself */
		}
	}

	/** The text for the key, or the key itself when the bundle or the key is missing. */
	String getString(String key) {
		try {
			return bundle.getString(key);
		} catch (Exception e) {
			return key;
		}
	}
}
