// Stand-in host (stubs/): moving a dead player to a world respawns it, firing PlayerRespawnEvent (see EntityPlayer).
package standin;

import org.bukkit.Bukkit;

public class PlayerList {
	public EntityPlayer moveToWorld(EntityPlayer player, int dimension, boolean alive) {
		((Host) Bukkit.getServer()).respawn(player.bukkit);
		return player;
	}
}
