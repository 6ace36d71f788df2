/*
 * Works out, once in the constructor, the JDBC URL and credentials that Database.connect reads
 * back through the getters.
 */
package com.valvivo.bridges.DB;

import java.io.File;

import org.bukkit.configuration.ConfigurationSection;

public class DatabaseConfigBuilder {

	private String url;
	private String user;
	private String password;

	/**
	 * MySQL when the section has Enable: true (Host, Port, Database, User, Password); otherwise
	 * the SQLite file.
	 */
	public DatabaseConfigBuilder(ConfigurationSection section, File sqliteFile) {
		if (section != null && section.getBoolean("Enable")) {
			url = "jdbc:mysql://" + section.getString("Host") + ":" + section.getInt("Port") + "/" + section.getString("Database");
			user = section.getString("User");
			password = section.getString("Password");
		} else {
			// User and password stay null on this path.
			url = "jdbc:sqlite:" + sqliteFile.getPath();
		}
	}

	public String getUrl() {
		return url;
	}

	public String getUser() {
		return user;
	}

	public String getPassword() {
		return password;
	}
}
