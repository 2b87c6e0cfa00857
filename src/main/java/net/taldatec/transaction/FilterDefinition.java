/*
 * Represents one node of a serializable filter tree: up to two FilterElement conditions, up to two
 * nested FilterDefinition children, and an operation string joining them. Nothing here evaluates
 * the tree or checks which slots are filled.
 */
package net.taldatec.transaction;

import java.io.Serializable;

public class FilterDefinition implements Serializable
{
	private static final long serialVersionUID = 1L;
	
	/**
	 * These are the two operation values defined here; setFilterOperation stores any string
	 * without checking it.
	 */
	public static String FILTER_OPERATION_AND="AND";
	public static String FILTER_OPERATION_OR="OR";
	
	private FilterElement filterElem1;
	
	private FilterElement filterElem2;

	/**
	 * Nested definitions make the structure recursive, with no limit on depth.
	 */
	private FilterDefinition filter1;

	private FilterDefinition filter2;
	
	private String filterOperation;

	public FilterElement getFilterElem1() {
		return filterElem1;
	}

	public void setFilterElem1(FilterElement filterElem1) {
		this.filterElem1 = filterElem1;
	}

	public FilterElement getFilterElem2() {
		return filterElem2;
	}

	public void setFilterElem2(FilterElement filterElem2) {
		this.filterElem2 = filterElem2;
	}

	public FilterDefinition getFilter1() {
		return filter1;
	}

	public void setFilter1(FilterDefinition filter1) {
		this.filter1 = filter1;
	}

	public FilterDefinition getFilter2() {
		return filter2;
	}

	public void setFilter2(FilterDefinition filter2) {
		this.filter2 = filter2;
	}

	public String getFilterOperation() {
		return filterOperation;
	}

	public void setFilterOperation(String filterOperation) {
		this.filterOperation = filterOperation;
	}
}
