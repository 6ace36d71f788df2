// Stand-in for the Bukkit API (stubs/): a written book's title, author and pages.
package org.bukkit.inventory.meta;

import java.util.ArrayList;
import java.util.List;

public class BookMeta extends ItemMeta {
	private String title;
	private String author;
	private List<String> pages = new ArrayList<String>();

	public String getTitle() {
		return title;
	}

	/**
	 * No length check: Bukkit's setTitle returns false for a title over 16 characters.
	 */
	public void setTitle(String title) {
		this.title = title;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public List<String> getPages() {
		return new ArrayList<String>(pages);
	}

	public void setPages(List<String> pages) {
		this.pages = new ArrayList<String>(pages);
	}

	@Override
	public BookMeta clone() {
		BookMeta m = (BookMeta) super.clone();
		m.pages = new ArrayList<String>(pages);
		return m;
	}
}
