/*
 * Returns a new Database that is not yet connected. Call connect before any query.
 */
package com.valvivo.bridges.DB;

public class DatabaseFactory {

	public Database getDatabase(DatabaseConfigBuilder config) {
		return new Database(config);
	}
}
