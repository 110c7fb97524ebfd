package org.melrevia.data.access.mybatis;

/**
 * Page parameters, with currentPage counted from 1. RepositoryTemplate.selectPage sets totalPage
 * and totalLine.
 */
public class Pageable extends Sortable {
	private int currentPage;
	private int linePerPage;
	private int totalPage;
	private int totalLine;

	public Pageable(int currentPage, int linePerPage) {
		this.currentPage = currentPage;
		this.linePerPage = linePerPage;
	}

	/**
	 * Offset of the page's first row, read by page statements under the same name as Limit's.
	 */
	public int getStartLine() {
		return (currentPage - 1) * linePerPage;
	}

	public int getCurrentPage() {
		return currentPage;
	}

	public void setCurrentPage(int currentPage) {
		this.currentPage = currentPage;
	}

	public int getLinePerPage() {
		return linePerPage;
	}

	public void setLinePerPage(int linePerPage) {
		this.linePerPage = linePerPage;
	}

	public int getTotalPage() {
		return totalPage;
	}

	public void setTotalPage(int totalPage) {
		this.totalPage = totalPage;
	}

	public int getTotalLine() {
		return totalLine;
	}

	public void setTotalLine(int totalLine) {
		this.totalLine = totalLine;
	}
}
