/*
 * Holds the logged-in user's locale in a static field, which is empty strings until setUser
 * replaces it with the user element's Language, Country and Localecode attributes.
 */
package com.pelmevel.yfc.rcp.internal;

import org.w3c.dom.Element;

/**
 * The logged-in user, from the user's data.
 */
public class YRCUser {

	private static UserLocale userLocale = new UserLocale("", "", "");

	/**
	 * The user's locale.
	 */
	public static class UserLocale {

		private String language;

		private String country;

		private String localeCode;

		UserLocale(String language, String country, String localeCode) {
			this.language = language;
			this.country = country;
			this.localeCode = localeCode;
		}

		public String getLanguage() {
			return language;
		}

		public String getCountry() {
			return country;
		}

		public String getLocaleCode() {
			return localeCode;
		}
	}

	public static UserLocale getUserLocale() {
		return userLocale;
	}

	static void setUser(Element user) {
		// A new UserLocale is built rather than changed in place, so a caller holding the earlier
		// one keeps its values; a missing attribute becomes an empty string through DOM
		// getAttribute.
		userLocale = new UserLocale(user.getAttribute("Language"), user.getAttribute("Country"), user.getAttribute("Localecode"));
	}
}
