/*
 * Looks up UI texts in the bundle named language in this package, for the JVM default locale.
 */
package com.ixsanex.urcap.gripper.dhgripper.impl;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class LanguageResource {
	private static final LanguageResource INSTANCE = new LanguageResource();
	
	public static LanguageResource instance() {
		return INSTANCE;
	}
	
	// The text for the default locale, or the key itself when there is none
	public String getTranslatedByKey(String key) {
		try {
			// A missing bundle and a missing key both raise MissingResourceException, so either
			// one gives back the key, e.g. If stays If.
			return ResourceBundle.getBundle(LanguageResource.class.getPackage().getName() + ".language", Locale.getDefault(), LanguageResource.class.getClassLoader()).getString(key);
		} catch (MissingResourceException e) {
			return key;
		}
	}
}
