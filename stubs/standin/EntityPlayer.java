// Stand-in host (stubs/): the server's own player object (what Bukkit's getHandle gives), with the connection that
// BridgeEventListener.onPlayerDeath follows by reflection to the player list, which respawns the player.
package standin;

public class EntityPlayer {
	public final PlayerConnection playerConnection = new PlayerConnection();
	final StandInPlayer bukkit;

	EntityPlayer(StandInPlayer bukkit) {
		this.bukkit = bukkit;
	}
}
