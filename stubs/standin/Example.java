// Stand-in host (stubs/): the example start. It boots the stand-in server in the working directory, loads and enables
// the plug-in, ticks 20 times a second and reads console lines "NAME text": an unknown NAME joins first, "/..." runs as
// NAME's command, other text is NAME's chat, "NAME quit" leaves. It prints what each player is sent.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.HashMap;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;

public class Example {
	public static void main(String[] args) throws Exception {
		final Host host = new Host(new File("."));
		host.listener = new Host.MessageListener() {
			public void onMessage(Player player, String message) {
				System.out.println(player.getName() + "> " + ChatColor.stripColor(message));
			}
		};
		synchronized (host) {
			host.start();
		}
		Thread ticker = new Thread() {
			public void run() {
				while (!host.isShutdown()) {
					synchronized (host) {
						host.tick(1);
					}
					try {
						Thread.sleep(50);
					} catch (InterruptedException e) {
						return;
					}
				}
			}
		};
		ticker.setDaemon(true);
		ticker.start();
		HashMap<String, StandInPlayer> players = new HashMap<String, StandInPlayer>();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
		String line;
		while (!host.isShutdown() && (line = in.readLine()) != null) {
			String[] words = line.trim().split(" ", 2);
			if (words[0].isEmpty()) {
				continue;
			}
			synchronized (host) {
				StandInPlayer p = players.get(words[0]);
				if (p == null || !p.isOnline()) {
					p = host.join(words[0]);
					players.put(words[0], p);
					if (!p.isOnline()) {
						System.out.println(words[0] + " refused: " + ChatColor.stripColor(p.getKickMessage()));
						continue;
					}
				}
				if (words.length < 2) {
					continue;
				}
				if (words[1].equals("quit")) {
					host.quit(p);
				} else if (words[1].startsWith("/")) {
					host.command(p, words[1]);
				} else {
					host.chat(p, words[1]);
				}
			}
		}
		synchronized (host) {
			host.shutdown();
		}
	}
}
