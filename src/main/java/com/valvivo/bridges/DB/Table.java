package com.valvivo.bridges.DB;

public enum Table {
	// PlayerUUID holds the player's name; Kit the owned kits, space separated.
	DB_Own_kits("DB_Own_kits", "PlayerUUID VARCHAR(64) NOT NULL PRIMARY KEY, Kit TEXT");

	private final String name;
	private final String columns;

	private Table(String name, String columns) {
		this.name = name;
		this.columns = columns;
	}

	public String getName() {
		return name;
	}

	public String getColumns() {
		return columns;
	}
}
