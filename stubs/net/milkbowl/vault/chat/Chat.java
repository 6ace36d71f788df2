// Stand-in for Vault's chat service (stubs/): player prefixes; standin.Vault holds an in-memory one.
package net.milkbowl.vault.chat;

import org.bukkit.entity.Player;

public abstract class Chat {
	public abstract String getPlayerPrefix(Player player);

	public abstract void setPlayerPrefix(Player player, String prefix);
}
