/*
 * Holds a start line and a line limit for paging, plus the order string it sets through Sortable's
 * setOrderString. Neither number is validated, so negatives are kept as given.
 */
package org.melrevia.data.access.mybatis;

public class Limit extends Sortable {
	private int startLine;
	private int limitLine;
	
	public Limit(int startLine, int limitLine) {
		this.startLine = startLine;
		this.limitLine = limitLine;
	}
	
	public Limit(int startLine, int limitLine, String orderString) {
		this.startLine = startLine;
		this.limitLine = limitLine;
		this.setOrderString(orderString);
	}
	
	public int getStartLine() {
		return startLine;
	}
	
	public void setStartLine(int startLine) {
		this.startLine = startLine;
	}
	
	public int getLimitLine() {
		return limitLine;
	}
	
	public void setLimitLine(int limitLine) {
		this.limitLine = limitLine;
	}
}
