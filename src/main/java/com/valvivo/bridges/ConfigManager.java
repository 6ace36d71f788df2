/*
 * Loads named YAML files from the plugin's data folder into a map keyed by file name, so getConfig
 * must be given the same name that loadConfigFiles was given.
 */
package com.valvivo.bridges;

import java.io.File;
import java.util.HashMap;

import org.bukkit.configuration.file.YamlConfiguration;

public class ConfigManager {

	private final Bridges plugin;
	private HashMap<String, YamlConfiguration> configs = new HashMap<String, YamlConfiguration>();

	public ConfigManager(Bridges plugin) {
		this.plugin = plugin;
	}

	public void loadConfigFiles(String... names) {
		for (String name : names) {
			File file = new File(plugin.getDataFolder(), name);
			// A missing file is first written from the jar's default.
			if (!file.exists()) {
				plugin.saveResource(name, false);
			}
			// Loading a name again replaces its cached YamlConfiguration. Edits made on disk
			// afterwards are not seen until the next load.
			configs.put(name, YamlConfiguration.loadConfiguration(file));
		}
	}

	public YamlConfiguration getConfig(String name) {
		// Gives null for a name that was never loaded.
		return configs.get(name);
	}
}
