/*
 * Wraps a ResourceBundle so properties can be read, overridden in memory and written back to a
 * .properties file. A read checks the in-memory overrides first, then the bundle, and may follow a
 * "::Class FIELD" value to a public static field. For the data dictionary bundle, a missing key
 * falls back to the public static fields of an older constants class. store merges the keys from
 * all these sources and writes them sorted after backing up the previous file; then refresh
 * reloads the bundle and drops the overrides.
 */
package com.prilazo.utils;

import com.prilazo.common.BaseDataDictionary;

import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.TreeMap;

public class PropertyFile
{
	/**
	 * Set when the bundle cannot be found; properties then stays null and reads see only in-memory
	 * values.
	 */
	public boolean failedToLoad = false;

	public static String SERVER_CLASS = "com.prilazo.properties.Server";
	public static String DATADICTIONARY_CLASS_OLD = "com.prilazo.common.DataDictionary";
	public static String DATADICTIONARY_CLASS     = "com.prilazo.properties.DataDictionary";
	public static String URLS_CLASS               = "com.prilazo.properties.Url";

	public String propertyClass = null;
	public Locale   locale   = null;
	public ResourceBundle	properties = null;
	private Hashtable		updatedProperties = null;
	private Class			dataDictionary = null;

	// Methods
	public PropertyFile(String fileName) {
		this(fileName, null);
	}
	public PropertyFile(String fileName, Locale locale) {
		try {
			propertyClass = fileName;
			this.locale = locale;
			if (locale != null)
				properties = ResourceBundle.getBundle(fileName, locale);
			else
				properties = ResourceBundle.getBundle(fileName);

			// The fallback class is looked up only for the data dictionary bundle, and only after
			// its bundle has loaded, since a MissingResourceException skips this step.
			if (fileName.equals(DATADICTIONARY_CLASS)) {
				try {
					dataDictionary = Class.forName(DATADICTIONARY_CLASS_OLD);
				} catch(ClassNotFoundException cnfe) {}
			}

		} catch (MissingResourceException mre) {
			failedToLoad = true;
		}
		// Created outside the try, so the override table exists even when loading failed.
		updatedProperties = new Hashtable();
	}

	public static PropertyFile getServer() {
		return new PropertyFile(SERVER_CLASS);
	}
	public static PropertyFile getDataDictionary() {
		return new PropertyFile(DATADICTIONARY_CLASS);
	}
	public static PropertyFile getUrls() {
		return new PropertyFile(URLS_CLASS);
	}

	// Refresh the properties file
	public void refresh() {
		// Clears ResourceBundle's cache so that getBundle rereads the file.
		ResourceBundle.clearCache();

		// Uses the locale given at construction; if the bundle can no longer be found,
		// MissingResourceException propagates out of this method.
		if (locale != null)
			properties = ResourceBundle.getBundle(propertyClass, locale);
		else
			properties = ResourceBundle.getBundle(propertyClass);

		// Values set in memory are dropped on every refresh.
		updatedProperties = new Hashtable();
	}

	// Get string parameters from this object
	public String getString(String key, String default_value) {
		return StringUtils.nullReplace(getString(key), default_value);
	}
	public String getString(String key) {
		try {
			String value = (String) updatedProperties.get(key);
			// ResourceBundle.getString throws MissingResourceException for an absent key, and that
			// is what sends the lookup on to the data dictionary below.
			if (value == null && properties != null)
				value = properties.getString(key);

			if (value != null && value.indexOf("::") == 0) {
				// A value such as "::pkg.Consts MAX" names a class and a public static field,
				// separated by whitespace, and the field's toString() replaces the value. If
				// reflection fails, or the text has some other number of words, the raw text is
				// returned.
				String[] sClass = StringUtils.split(value.substring(2), "\\s+");
				if (sClass.length == 2) {
					try {
						Class cls = Class.forName(sClass[0]);
						value = cls.getField(sClass[1]).get(null).toString();
					} catch (ClassNotFoundException cnfe) {
					} catch (IllegalArgumentException iae) {
					} catch (IllegalAccessException iae) {
					} catch (NoSuchFieldException nsfe) {
					} catch (SecurityException se) {
					} catch (NullPointerException npe) {
					}
				}
			}

			// An override or bundle value is returned here, so the data dictionary is consulted
			// only when the bundle lacks the key; with no bundle and no override this returns
			// null.
			return value;
		} catch (MissingResourceException mre) {
		} catch (NullPointerException npe) {}

		if (dataDictionary != null) {
			try {
				// key2fieldName maps keys to constant names, e.g. "max.rows" reads the static
				// field MAX_ROWS.
				return dataDictionary.getField(key2fieldName(key)).get(null).toString();
			} catch (IllegalArgumentException iae) {
			} catch (IllegalAccessException iae) {
			} catch (NoSuchFieldException nsfe) {
			} catch (SecurityException se) {
			} catch (NullPointerException npe) {}
		}

		return null;
	}
	public int getInt(String key, int default_value) {
		return NumberUtils.parseInt(getString(key), default_value);
	}
	public int getInt(String key) {
		// A missing or unparsable value gives -1.
		return getInt(key, -1);
	}
	public boolean getBoolean(String key) {
		return BooleanUtils.parseBoolean(getString(key));
	}

	// Parse a string delmited array
	public String[] getStringArray(String key) {
		// The default delimiter is a comma with optional whitespace around it, which splits the ",
		// " that setStringArray and setIntArray join with.
		return getStringArray(key, "\\s*,\\s*");
	}
	public String[] getStringArray(String key, String delimiter) {
		return StringUtils.split(getString(key), delimiter);
	}

	// Parse an integer delimited array
	public int[] getIntArray(String key) {
		return getIntArray(key, "\\s*,\\s*");
	}
	public int[] getIntArray(String key, String delimiter) {
		return getIntArray(key, delimiter, -1);
	}
	public int[] getIntArray(String key, String delimiter, int default_value) {
		return NumberUtils.parseIntArray(getStringArray(key, delimiter), default_value);
	}

	// Set functions
	public void setString(String key, String value) {
		// Overrides stay only in memory until store writes them, and refresh discards them.
		updatedProperties.put(key, value);
	}
	public void setStringArray(String key, String[] list) {
		updatedProperties.put(key, StringUtils.join(list, ", "));
	}
	public void setInt(String key, int number) {
		updatedProperties.put(key, String.valueOf(number));
	}
	public void setIntArray(String key, int[] list) {
		updatedProperties.put(key, StringUtils.join(list, ", "));
	}
	public void setBoolean(String key, boolean value) {
		updatedProperties.put(key, String.valueOf(value));
	}

	// Store properties into a file
	public void store(String parentDirectory) throws IOException {
		// With a separator of '/', parent "/conf", class com.prilazo.properties.Server and locale
		// en_US, the name below is /conf/com/prilazo/properties/Server_en_US.properties.
		char dirSep = BaseDataDictionary.DIRSEP;

		// Build output filename
		String fileName = parentDirectory + dirSep + propertyClass.replace('.', dirSep) + (locale != null ? "_"+locale.toString() : "")+".properties";

		// Create parent directories if needed
		FileUtils.makeDirs(FileUtils.getFileParent(fileName));

		// Open file for writting
		ArrayList allKeys = getKeys();
		FileUtils.deleteFile(fileName+".bak");
		FileUtils.copyFile(fileName, fileName+".bak");	// Backup any previous file
		// The false flag truncates any existing file, so its earlier content survives only in the
		// .bak copy.
		FileWriter newFile = new FileWriter(fileName, false);
		try {
			for (int i=0; i<allKeys.size(); i++) {
				String key = (String)allKeys.get(i);
				// A "::Class FIELD" value is written as it stands, not as the value it resolves to.
				String value = (String) updatedProperties.get(key);
				// containsKey avoids the MissingResourceException that getString would throw. Only
				// keys that come from the data dictionary reach the getString call below, which
				// resolves them through the constant fields.
				if (value == null && properties != null && properties.containsKey(key))
					value = properties.getString(key);
				if (value == null)
					value = getString(key);
				// Each line break becomes the escape \n followed by a backslash continuation and a
				// tab, so a multi-line value reloads as one value with its newlines.
				newFile.write(key+" = "+StringUtils.replace(value, "\\r?\\n", "\\n\\\n\t")+"\n");
			}
		} finally {
			newFile.close();
		}

		// We wrote out the data, now we should rescan the properties file
		refresh();
	}

	// Get a list of all the keys in this object
	public ArrayList getKeys() {
		// The TreeMap sorts the keys and collapses duplicates from the three sources; the "C", "P"
		// and "U" markers are overwritten by later sources and never read.
		TreeMap keys = new TreeMap();

		if (dataDictionary != null) {
			Field[] fields = dataDictionary.getFields();
			// A field MAX_ROWS becomes the key "max.rows", which key2fieldName maps back to
			// MAX_ROWS.
			for (int i=0; i<fields.length; i++)
				keys.put(fields[i].getName().toLowerCase().replace('_','.'), "C");
		}

		// A bundle that failed to load has no keys of its own.
		if (properties != null) {
			Enumeration props = properties.getKeys();
			while (props.hasMoreElements())
				keys.put( props.nextElement(), "P");
		}

		Enumeration upprops = updatedProperties.keys();
		while (upprops.hasMoreElements())
			keys.put( upprops.nextElement(), "U");

		return new ArrayList(keys.keySet());
	}

	// Convert a property key into the matching constant field name
	private String key2fieldName(String key) {
		if (key.indexOf(".") != -1)
			return key.toUpperCase().replace('.', '_');
		// A key with no lowercase letters, such as "MAX_ROWS", is already a field name.
		if (key.toUpperCase().equals(key))
			return key;
		// Lowering the first character keeps it from matching ([A-Z]), so only later capitals,
		// such as the R in "maxRows", get the "_" prefix before the whole name is uppercased.
		return StringUtils.replace(
				key.toLowerCase().charAt(0)+key.substring(1),
				"([A-Z])", "_$1",
				true,
				false,
				true).toUpperCase();
	}
}
