/*
 * Groups three enums: a title mode, a location provider mapped from the codes "0" to "2", and the
 * app language list.
 */
package com.quamevia.galbs2.utils;

public class AppEnums {
	/**
	 * 表头
	 */
	public enum TitleMode {
		NoTitle,ExistTitle
	}

    public enum LocationProvider {

        AGPS("0"), GPS("1"), WIFI("2");

        private String value;

        private LocationProvider(String value) {
            this.value = value;
        }

        /**
         * Matches exact strings only, so null, "0", " 1" or any unknown code all give AGPS.
         */
        public static LocationProvider parse(String value) {
            LocationProvider provider = AGPS;
            if (value != null) {
                if (value.equals("1")) {
                    provider = GPS;
                } else if (value.equals("2")) {
                    provider = WIFI;
                }
            }
            return provider;
        }

        @Override
        public String toString() {
            return String.format("(%s)", name());
        }

    }

	public enum Language {
        /**
         * SettingsStore saves the ordinal, so append new constants rather than reorder these.
         */
        Chinese, English, Russian, German, French, Spanish, Portuguese, Arabic, SystemDefault
    }


}
