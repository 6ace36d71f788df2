// Stand-in for the Bukkit API (stubs/): tasks run by server ticks; an exception in a task is logged and the server goes on.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

public class BukkitScheduler {
	private final LinkedHashMap<Integer, Task> tasks = new LinkedHashMap<Integer, Task>();
	private int nextId = 1;
	private long tick;

	private class Task implements BukkitTask {
		final int id;
		final Plugin owner;
		final Runnable run;
		final long period;
		long due;

		Task(Plugin owner, Runnable run, long delay, long period) {
			this.id = nextId++;
			this.owner = owner;
			this.run = run;
			this.period = period;
			this.due = tick + Math.max(1, delay);
		}

		public int getTaskId() {
			return id;
		}

		public void cancel() {
			cancelTask(id);
		}
	}

	public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) {
		return schedule(plugin, task, delay, -1);
	}

	public int scheduleSyncRepeatingTask(Plugin plugin, Runnable task, long delay, long period) {
		return schedule(plugin, task, delay, period).getTaskId();
	}

	private BukkitTask schedule(Plugin plugin, Runnable run, long delay, long period) {
		Task t = new Task(plugin, run, delay, period);
		tasks.put(t.id, t);
		return t;
	}

	public void cancelTask(int id) {
		tasks.remove(id);
	}

	public void cancelTasks(Plugin plugin) {
		Iterator<Task> it = tasks.values().iterator();
		while (it.hasNext()) {
			if (it.next().owner == plugin) {
				it.remove();
			}
		}
	}

	/** One server tick: runs every task that is due, in the order they were scheduled. */
	public void tick() {
		tick++;
		for (Task t : new ArrayList<Task>(tasks.values())) {
			if (t.due > tick || tasks.get(t.id) != t) {
				continue;
			}
			// A period of 0 runs once here, while Bukkit turns it into 1 and repeats every tick.
			if (t.period > 0) {
				t.due = tick + t.period;
			} else {
				tasks.remove(t.id);
			}
			try {
				t.run.run();
			} catch (Throwable e) {
				Bukkit.getLogger().log(Level.WARNING, "Task #" + t.id + " generated an exception", e);
			}
		}
	}
}
