// Stand-in for the Bukkit API (stubs/): an event; the host fires it through the plugin manager and reads
// isCancelled afterwards (every stand-in event carries the flag; Bukkit's cancellable events are those that the plug-in cancels).
package org.bukkit.event;

public abstract class Event {
	private final boolean async;
	private boolean cancelled;

	public Event() {
		this(false);
	}

	public Event(boolean async) {
		this.async = async;
	}

	public String getEventName() {
		return getClass().getSimpleName();
	}

	public boolean isCancelled() {
		return cancelled;
	}

	public void setCancelled(boolean cancel) {
		cancelled = cancel;
	}
}
