// Stand-in for the Bukkit API (stubs/): one provider per service, the last registered.
package org.bukkit.plugin;

import java.util.HashMap;

public class ServicesManager {
	private final HashMap<Class<?>, RegisteredServiceProvider<?>> providers = new HashMap<Class<?>, RegisteredServiceProvider<?>>();

	public <T> void register(Class<T> service, T provider, Plugin plugin, ServicePriority priority) {
		providers.put(service, new RegisteredServiceProvider<T>(service, provider, plugin));
	}

	@SuppressWarnings("unchecked")
	public <T> RegisteredServiceProvider<T> getRegistration(Class<T> service) {
		return (RegisteredServiceProvider<T>) providers.get(service);
	}
}
