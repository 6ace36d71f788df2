// Stand-in for the Vault plug-in (stubs/): its plug-in entry, and in-memory economy and chat providers that the host registers.
package standin;

import java.util.HashMap;

import net.milkbowl.vault.chat.Chat;
import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.EconomyResponse;
import net.milkbowl.vault.economy.EconomyResponse.ResponseType;

import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;

/**
 * Keeps balances and chat prefixes in per-instance maps keyed by player name, unlike the real
 * Vault, which stores neither and only passes calls to separate economy and chat plugins.
 */
public class Vault {
	/** Balances start at 0; a withdrawal larger than the balance is refused. */
	public static class MemoryEconomy implements Economy {
		private final HashMap<String, Double> balances = new HashMap<String, Double>();

		public double getBalance(OfflinePlayer player) {
			Double b = balances.get(player.getName());
			return b == null ? 0 : b;
		}

		public EconomyResponse withdrawPlayer(OfflinePlayer player, double amount) {
			double b = getBalance(player);
			if (amount < 0 || b < amount) {
				return new EconomyResponse(0, b, ResponseType.FAILURE, "Insufficient funds");
			}
			balances.put(player.getName(), b - amount);
			return new EconomyResponse(amount, b - amount, ResponseType.SUCCESS, null);
		}

		public EconomyResponse depositPlayer(OfflinePlayer player, double amount) {
			if (amount < 0) {
				return new EconomyResponse(0, getBalance(player), ResponseType.FAILURE, "Cannot deposit negative funds");
			}
			balances.put(player.getName(), getBalance(player) + amount);
			return new EconomyResponse(amount, getBalance(player), ResponseType.SUCCESS, null);
		}
	}

	public static class MemoryChat extends Chat {
		private final HashMap<String, String> prefixes = new HashMap<String, String>();

		public String getPlayerPrefix(Player player) {
			return prefixes.get(player.getName());
		}

		public void setPlayerPrefix(Player player, String prefix) {
			prefixes.put(player.getName(), prefix);
		}
	}
}
