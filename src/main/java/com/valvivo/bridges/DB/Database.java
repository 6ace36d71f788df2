/*
 * Wraps a single JDBC connection that connect opens from a DatabaseConfigBuilder's URL, user and
 * password. Every other method uses that field, so connect must succeed first. registerTable
 * creates a Table from its column text. contains, get, update and set each read or write one
 * string cell, found by a key column.
 */
package com.valvivo.bridges.DB;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * One JDBC connection, SQLite or MySQL. Values go in as parameters; table and column names come
 * from the code. An SQLException is printed and the method returns false or null.
 */
public class Database {

	private final DatabaseConfigBuilder config;
	private Connection connection;

	public Database(DatabaseConfigBuilder config) {
		this.config = config;
	}

	public void connect() throws SQLException {
		// On the SQLite path the builder leaves user and password null.
		connection = DriverManager.getConnection(config.getUrl(), config.getUser(), config.getPassword());
	}

	public boolean registerTable(Table table) {
		try (Statement st = connection.createStatement()) {
			// IF NOT EXISTS lets a repeat call on an existing table succeed and leaves that
			// table's columns as they were.
			st.executeUpdate("CREATE TABLE IF NOT EXISTS " + table.getName() + " (" + table.getColumns() + ")");
			return true;
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		}
	}

	public boolean tableExists(String name) {
		// The name is passed as a search pattern, so each returned TABLE_NAME is checked for an
		// equal name, ignoring case.
		try (ResultSet rs = connection.getMetaData().getTables(connection.getCatalog(), null, name, null)) {
			while (rs.next()) {
				if (rs.getString("TABLE_NAME").equalsIgnoreCase(name)) {
					return true;
				}
			}
			return false;
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		}
	}

	public boolean contains(Table table, String column, String value) {
		try (PreparedStatement ps = connection.prepareStatement("SELECT 1 FROM " + table.getName() + " WHERE " + column + " = ?")) {
			ps.setString(1, value);
			try (ResultSet rs = ps.executeQuery()) {
				// True when at least one row matches. No match and an SQL error both give false.
				return rs.next();
			}
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		}
	}

	public String get(Table table, String keyColumn, String column, String key) {
		try (PreparedStatement ps = connection.prepareStatement("SELECT " + column + " FROM " + table.getName() + " WHERE " + keyColumn + " = ?")) {
			ps.setString(1, key);
			try (ResultSet rs = ps.executeQuery()) {
				// Only the first matching row is read. No row, a NULL cell and an error all come
				// back as null.
				return rs.next() ? rs.getString(1) : null;
			}
		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		}
	}

	public boolean update(Table table, String keyColumn, String column, String key, String value) {
		try (PreparedStatement ps = connection.prepareStatement("UPDATE " + table.getName() + " SET " + column + " = ? WHERE " + keyColumn + " = ?")) {
			ps.setString(1, value);
			ps.setString(2, key);
			// The count of changed rows is not read, so a key with no row still returns true.
			ps.executeUpdate();
			return true;
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Writes the row of that key (the primary key), replacing any row it had.
	 */
	public boolean set(Table table, String key, String value) {
		// VALUES (?, ?) fills the columns in table order, so this fits two-column tables such as
		// DB_Own_kits, with the key first. REPLACE INTO deletes any row with that primary key
		// before inserting.
		try (PreparedStatement ps = connection.prepareStatement("REPLACE INTO " + table.getName() + " VALUES (?, ?)")) {
			ps.setString(1, key);
			ps.setString(2, value);
			ps.executeUpdate();
			return true;
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		}
	}
}
