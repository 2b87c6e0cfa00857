/*
 * Holds one serializable filter condition: a field name, an operator code, and its operand given
 * either as a single value or as a list of values. The operator codes are plain strings, and the
 * setters store any value without checking that the operator and operand fit together.
 */
package net.taldatec.transaction;

import java.io.Serializable;
import java.util.ArrayList;

public class FilterElement implements Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * The comparison codes are lower case while IN and LIKE are upper case, so any exact string
	 * match on them is case-sensitive.
	 */
	public static String FITLER_ELEMENT_EQ = "eq";
	public static String FITLER_ELEMENT_NEQ = "neq";
	public static String FITLER_ELEMENT_LT = "lt";
	public static String FITLER_ELEMENT_GT = "gt";
	public static String FITLER_ELEMENT_EGT = "egt";
	public static String FITLER_ELEMENT_ELT = "elt";
	public static String FITLER_ELEMENT_IN = "IN";
	public static String FITLER_ELEMENT_LIKE = "LIKE";
	
	private String fieldNm;
	private String filterOperation;
	/**
	 * A single operand kept beside listValues; nothing ties either one to a particular operator.
	 */
	private Object value;
	
	private ArrayList<java.lang.Object> listValues;

	public String getFilterOperation() {
		return filterOperation;
	}

	public void setFilterOperation(String filterOperation) {
		this.filterOperation = filterOperation;
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}

	/**
	 * Returns the stored list itself, so changes made by a caller show up in this element.
	 */
	public ArrayList<Object> getListValues() {
		return listValues;
	}

	public void setListValues(ArrayList<Object> listValues) {
		this.listValues = listValues;
	}

	public String getFieldNm() {
		return fieldNm;
	}

	public void setFieldNm(String fieldNm) {
		this.fieldNm = fieldNm;
	}
}
