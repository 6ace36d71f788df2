// Stand-in for the Bukkit API (stubs/): a root configuration section that can have defaults.
package org.bukkit.configuration;

public interface Configuration extends ConfigurationSection {

	void setDefaults(Configuration defaults);

	Configuration getDefaults();

	ConfigurationOptions options();
}
