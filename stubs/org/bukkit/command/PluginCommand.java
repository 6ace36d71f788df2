// Stand-in for the Bukkit API (stubs/).
package org.bukkit.command;

import java.util.List;

public class PluginCommand extends Command {
	public PluginCommand(String name, List<String> aliases, String usage) {
		super(name, aliases, usage);
	}
}
