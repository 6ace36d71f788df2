// Stand-in for the Bukkit API (stubs/): thrown when a configuration text cannot be parsed.
package org.bukkit.configuration;

// Unchecked here, so callers may catch it or only IOException.
public class InvalidConfigurationException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public InvalidConfigurationException(String message, Throwable cause) {
		super(message, cause);
	}
}
