// Stand-in host (stubs/): a player's connection, which knows its server (see EntityPlayer).
package standin;

public class PlayerConnection {
	private final MinecraftServer minecraftServer = new MinecraftServer();
}
