package org.melrevia.data.access.mybatis;

/**
 * Base of paging and limit parameters. The order string is written into the statement as given.
 */
public class Sortable {
	private String orderString;

	public String getOrderString() {
		return orderString;
	}

	public void setOrderString(String orderString) {
		this.orderString = orderString;
	}
}
