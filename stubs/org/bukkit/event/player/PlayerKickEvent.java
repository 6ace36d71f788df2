// Stand-in for the Bukkit API (stubs/).
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public class PlayerKickEvent extends PlayerEvent {
	/**
	 * No getter here, unlike Bukkit's getReason and setReason.
	 */
	private final String reason;
	private String leaveMessage;

	public PlayerKickEvent(Player who, String reason, String leaveMessage) {
		super(who);
		this.reason = reason;
		this.leaveMessage = leaveMessage;
	}

	public String getLeaveMessage() {
		return leaveMessage;
	}

	public void setLeaveMessage(String leaveMessage) {
		this.leaveMessage = leaveMessage;
	}
}
