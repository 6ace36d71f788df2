// Stand-in host (stubs/): the server internals that hold the player list (see EntityPlayer).
package standin;

public class MinecraftServer {
	public PlayerList getPlayerList() {
		return new PlayerList();
	}
}
