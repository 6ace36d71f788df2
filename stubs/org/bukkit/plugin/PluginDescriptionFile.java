// Stand-in for the Bukkit API (stubs/): what plugin.yml says.
package org.bukkit.plugin;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;

public class PluginDescriptionFile {
	private final YamlConfiguration yml;

	/**
	 * Nothing is checked here, while Bukkit throws InvalidDescriptionException when name, version
	 * or main is missing.
	 */
	public PluginDescriptionFile(InputStream in) {
		yml = YamlConfiguration.loadConfiguration(in);
	}

	public PluginDescriptionFile(String name, String version) {
		yml = new YamlConfiguration();
		yml.set("name", name);
		yml.set("version", version);
	}

	public String getName() {
		return yml.getString("name");
	}

	public String getVersion() {
		return yml.getString("version");
	}

	public String getMain() {
		return yml.getString("main");
	}

	/** The commands section: each command's name with its aliases and usage. */
	public ConfigurationSection getCommands() {
		return yml.isConfigurationSection("commands") ? yml.getConfigurationSection("commands") : new YamlConfiguration();
	}

	public static List<String> list(ConfigurationSection section, String path) {
		if (section.isSet(path) && section.getStringList(path).isEmpty()) {
			List<String> one = new ArrayList<String>();
			one.add(section.getString(path));
			return one;
		}
		return section.getStringList(path);
	}
}
