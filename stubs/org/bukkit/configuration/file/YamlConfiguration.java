// Stand-in for the Bukkit API (stubs/): a file configuration in YAML, on snakeyaml.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.InputStream;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.InvalidConfigurationException;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;
import org.yaml.snakeyaml.error.YAMLException;

public class YamlConfiguration extends FileConfiguration {

	@Override
	public String saveToString() {
		Map<String, Object> data = toMap();
		if (data.isEmpty()) {
			return "";
		}
		DumperOptions options = new DumperOptions();
		options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		options.setIndent(2);
		return new Yaml(options).dump(data);
	}

	@Override
	public void loadFromString(String contents) throws InvalidConfigurationException {
		Object data;
		try {
			data = new Yaml(new SafeConstructor(new LoaderOptions())).load(contents);
		} catch (YAMLException e) {
			throw new InvalidConfigurationException("Invalid YAML: " + e.getMessage(), e);
		}
		if (data != null && !(data instanceof Map)) {
			throw new InvalidConfigurationException("The top of the YAML document is not a map", null);
		}
		map.clear();
		if (data != null) {
			fill(this, (Map<?, ?>) data);
		}
	}

	private static void fill(ConfigurationSection section, Map<?, ?> data) {
		for (Map.Entry<?, ?> e : data.entrySet()) {
			String key = String.valueOf(e.getKey());
			if (e.getValue() instanceof Map) {
				fill(section.createSection(key), (Map<?, ?>) e.getValue());
			} else {
				section.set(key, e.getValue());
			}
		}
	}

	// A missing, unreadable or invalid file gives an empty configuration.
	public static YamlConfiguration loadConfiguration(File file) {
		YamlConfiguration config = new YamlConfiguration();
		try {
			config.load(file);
		} catch (Exception e) {
			// Bukkit logs an error for an unreadable or invalid file, while this stub clears the
			// values without any message.
			config.map.clear();
		}
		return config;
	}

	public static YamlConfiguration loadConfiguration(InputStream stream) {
		YamlConfiguration config = new YamlConfiguration();
		try {
			config.loadFromString(readAll(stream));
		} catch (Exception e) {
			// The values are cleared without a message here too.
			config.map.clear();
		}
		return config;
	}
}
