// Stand-in for the Bukkit API (stubs/): a configuration section whose values live in an ordered map.
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MemorySection implements ConfigurationSection {

	protected final Map<String, Object> map = new LinkedHashMap<String, Object>();
	private final Configuration root;
	private final MemorySection parent;
	private final String name;
	private final String path;

	// Root section: only a Configuration may use this.
	protected MemorySection() {
		this.root = (Configuration) this;
		this.parent = null;
		this.name = "";
		this.path = "";
	}

	protected MemorySection(MemorySection parent, String name) {
		this.root = parent.root;
		this.parent = parent;
		this.name = name;
		this.path = parent.path.isEmpty() ? name : parent.path + "." + name;
	}

	// The section holding the last key of path; null when missing and create is false.
	private MemorySection holder(String[] parts, boolean create) {
		MemorySection s = this;
		for (int i = 0; i < parts.length - 1; i++) {
			Object o = s.map.get(parts[i]);
			if (o instanceof MemorySection) {
				s = (MemorySection) o;
			} else if (create) {
				MemorySection n = new MemorySection(s, parts[i]);
				s.map.put(parts[i], n);
				s = n;
			} else {
				return null;
			}
		}
		return s;
	}

	private static String[] split(String path) {
		// The path separator is fixed to a dot here, whereas Bukkit takes it from the root's
		// options, so changing the separator has no effect in this stub.
		return path.split("\\.", -1);
	}

	// A section view made for defaults is not in its parent yet; it joins on the first write.
	private void attach() {
		if (parent != null && parent.map.get(name) != this) {
			parent.attach();
			parent.map.put(name, this);
		}
	}

	private String fullPath(String p) {
		return path.isEmpty() ? p : path + "." + p;
	}

	// The value set in this configuration itself, defaults ignored.
	protected Object getLocal(String p) {
		if (p.isEmpty()) {
			return this;
		}
		String[] parts = split(p);
		MemorySection h = holder(parts, false);
		return h == null ? null : h.map.get(parts[parts.length - 1]);
	}

	private Object defaultValue(String p) {
		Configuration defaults = root.getDefaults();
		return defaults == null ? null : defaults.get(fullPath(p));
	}

	@Override
	public Set<String> getKeys(boolean deep) {
		Set<String> keys = new LinkedHashSet<String>();
		addKeys(keys, "", deep);
		Configuration defaults = root.getDefaults();
		if (defaults != null && root.options().copyDefaults()) {
			ConfigurationSection ds = path.isEmpty() ? defaults : defaults.getConfigurationSection(path);
			if (ds != null) {
				keys.addAll(ds.getKeys(deep));
			}
		}
		return keys;
	}

	private void addKeys(Set<String> keys, String prefix, boolean deep) {
		for (Map.Entry<String, Object> e : map.entrySet()) {
			keys.add(prefix + e.getKey());
			if (deep && e.getValue() instanceof MemorySection) {
				((MemorySection) e.getValue()).addKeys(keys, prefix + e.getKey() + ".", true);
			}
		}
	}

	@Override
	public boolean contains(String path) {
		return get(path) != null;
	}

	@Override
	public boolean isSet(String path) {
		return root.options().copyDefaults() ? contains(path) : getLocal(path) != null;
	}

	@Override
	public Object get(String path) {
		Object v = getLocal(path);
		return v != null ? v : defaultValue(path);
	}

	@Override
	public Object get(String path, Object def) {
		Object v = getLocal(path);
		return v != null ? v : def;
	}

	@Override
	public void set(String path, Object value) {
		String[] parts = split(path);
		String key = parts[parts.length - 1];
		if (value == null) {
			MemorySection h = holder(parts, false);
			if (h != null) {
				h.map.remove(key);
			}
			return;
		}
		if (value instanceof Object[]) {
			value = new ArrayList<Object>(Arrays.asList((Object[]) value));
		}
		attach();
		holder(parts, true).map.put(key, value);
	}

	@Override
	public String getString(String path) {
		Object v = get(path);
		return v != null ? v.toString() : null;
	}

	@Override
	public String getString(String path, String def) {
		Object v = getLocal(path);
		return v != null ? v.toString() : def;
	}

	@Override
	public int getInt(String path) {
		Object d = defaultValue(path);
		return getInt(path, d instanceof Number ? ((Number) d).intValue() : 0);
	}

	@Override
	public int getInt(String path, int def) {
		Object v = getLocal(path);
		return v instanceof Number ? ((Number) v).intValue() : def;
	}

	@Override
	public boolean getBoolean(String path) {
		Object d = defaultValue(path);
		return getBoolean(path, d instanceof Boolean ? (Boolean) d : false);
	}

	@Override
	public boolean getBoolean(String path, boolean def) {
		Object v = getLocal(path);
		return v instanceof Boolean ? (Boolean) v : def;
	}

	@Override
	public double getDouble(String path) {
		Object v = getLocal(path);
		if (!(v instanceof Number)) {
			v = defaultValue(path);
		}
		return v instanceof Number ? ((Number) v).doubleValue() : 0;
	}

	@Override
	public List<?> getList(String path) {
		Object v = getLocal(path);
		if (!(v instanceof List)) {
			v = defaultValue(path);
		}
		return v instanceof List ? (List<?>) v : null;
	}

	@Override
	public List<String> getStringList(String path) {
		List<String> result = new ArrayList<String>();
		List<?> list = getList(path);
		if (list != null) {
			for (Object o : list) {
				if (o != null) {
					// Every non-null element is kept as its toString here, while Bukkit keeps only
					// strings and primitive wrappers and skips nested lists, maps and other
					// objects.
					result.add(o.toString());
				}
			}
		}
		return result;
	}

	@Override
	public ConfigurationSection getConfigurationSection(String path) {
		Object v = getLocal(path);
		if (v instanceof ConfigurationSection) {
			return (ConfigurationSection) v;
		}
		if (v != null || !(defaultValue(path) instanceof ConfigurationSection)) {
			return null;
		}
		// Only the defaults hold it: an empty view here that reads through to the defaults.
		MemorySection s = this;
		for (String part : split(path)) {
			Object o = s.map.get(part);
			s = o instanceof MemorySection ? (MemorySection) o : new MemorySection(s, part);
		}
		return s;
	}

	@Override
	public boolean isConfigurationSection(String path) {
		return get(path) instanceof ConfigurationSection;
	}

	@Override
	public ConfigurationSection createSection(String path) {
		String[] parts = split(path);
		String key = parts[parts.length - 1];
		attach();
		MemorySection h = holder(parts, true);
		MemorySection s = new MemorySection(h, key);
		h.map.put(key, s);
		return s;
	}

	// The values set here as nested ordered maps, for writing out.
	protected Map<String, Object> toMap() {
		Map<String, Object> out = new LinkedHashMap<String, Object>();
		for (Map.Entry<String, Object> e : map.entrySet()) {
			Object v = e.getValue();
			out.put(e.getKey(), v instanceof MemorySection ? ((MemorySection) v).toMap() : v);
		}
		return out;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getCurrentPath() {
		return path;
	}

	@Override
	public Configuration getRoot() {
		return root;
	}
}
