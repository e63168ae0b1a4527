package com.adventnet.v3settings;

import java.applet.Applet;
import java.util.Locale;

/**
 * The texts of the panel: each key stands for itself until INTERNATIONALIZE is set, then comes
 * from the bundle of SnmpResourceBundle for locale, built on first use and kept in srb.
 */
public class SnmpV3Utils {

	public static boolean INTERNATIONALIZE = false;

	public static Locale locale = Locale.getDefault();

	public static SnmpResourceBundle srb = null;

	private static Applet applet = null;

	public static String getString(String key) {
		if (!INTERNATIONALIZE) return key;
		// Built once, so a later change of locale, search path, bundle name or applet takes effect
		// only after srb is set back to null.
		if (srb == null) srb = new SnmpResourceBundle(locale, applet);
		return srb.getString(key);
	}

	public static void setLocale(Locale newLocale) {
		locale = newLocale;
	}

	public static void setSearchPath(String searchPath) {
		SnmpResourceBundle.searchPath = searchPath;
	}

	public static void setBundleName(String bundleName) {
		SnmpResourceBundle.bundleName = bundleName;
	}

	public static void setApplet(Applet newApplet) {
		applet = newApplet;
	}
}
