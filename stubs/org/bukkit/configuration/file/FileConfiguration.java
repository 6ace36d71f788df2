// Stand-in for the Bukkit API (stubs/): a configuration that is read from and written to a file.
package org.bukkit.configuration.file;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

import org.bukkit.configuration.Configuration;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.MemoryConfiguration;

public abstract class FileConfiguration extends MemoryConfiguration {

	public abstract String saveToString();

	// Replaces the contents with the parsed text.
	public abstract void loadFromString(String contents) throws InvalidConfigurationException;

	// A missing file throws FileNotFoundException.
	public void load(File file) throws IOException, InvalidConfigurationException {
		InputStream in = new FileInputStream(file);
		try {
			loadFromString(readAll(in));
		} finally {
			in.close();
		}
	}

	public void save(File file) throws IOException {
		File dir = file.getAbsoluteFile().getParentFile();
		if (dir != null) {
			dir.mkdirs();
		}
		// Copying the defaults into this configuration's own values changes it in memory. Bukkit
		// leaves the values as they are and writes the defaults only into the saved text.
		Configuration defaults = getDefaults();
		if (defaults != null && options().copyDefaults()) {
			for (String key : defaults.getKeys(true)) {
				if (getLocal(key) == null) {
					Object v = defaults.get(key);
					if (v instanceof ConfigurationSection) {
						createSection(key);
					} else {
						set(key, v);
					}
				}
			}
		}
		Writer out = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8);
		try {
			out.write(saveToString());
		} finally {
			out.close();
		}
	}

	protected static String readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) {
			bytes.write(buf, 0, n);
		}
		return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
	}
}
