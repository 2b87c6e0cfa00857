package net.taldatec.transaction;

import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Date;

import net.taldatec.util.Utils;

/**
 * internal meta data representation of a table column. The row class holds the column's value in
 * a field of the column's name, reached through get and set plus that name with its first letter
 * upper-cased.
 */
public class CacheTableColumn implements Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * Bit flags for the options of a column; they can be combined with |.
	 */
	public static final int PRIMARY_KEY = 1;
	public static final int IDENTITY = 2;
	public static final int CLIENT_ID = 4;

	private CacheTable table;
	private String columnName;
	private int sqlType;
	private int length;
	private int precision;
	private int options;
	private String renderingHints;

	public CacheTableColumn(CacheTable table, String columnName, int sqlType, int length, int precision, int options, String renderingHints)
	{
		this.table = table;
		this.columnName = columnName;
		this.sqlType = sqlType;
		this.length = length;
		this.precision = precision;
		this.options = options;
		this.renderingHints = renderingHints;
	}

	public String getColumnName()
	{
		return columnName;
	}

	public String getFieldName()
	{
		return columnName;
	}

	public boolean isPrimaryKey()
	{
		return (options & PRIMARY_KEY) != 0;
	}

	public boolean isIdentity()
	{
		return (options & IDENTITY) != 0;
	}

	public boolean isClientId()
	{
		return (options & CLIENT_ID) != 0;
	}

	/**
	 * @return the Java class of the column's values, from its java.sql.Types code
	 */
	private Class<?> getJavaClass()
	{
		switch (sqlType)
		{
		case Types.INTEGER: case Types.SMALLINT: case Types.TINYINT:
			return Integer.class;
		case Types.BIGINT:
			return Long.class;
		case Types.DOUBLE: case Types.FLOAT: case Types.REAL: case Types.DECIMAL: case Types.NUMERIC:
			return Double.class;
		case Types.BIT: case Types.BOOLEAN:
			return Boolean.class;
		case Types.DATE: case Types.TIME: case Types.TIMESTAMP:
			return Date.class;
		default:
			return String.class;
		}
	}

	/**
	 * @return "Integer", "Long", "Double", "Boolean", "java.util.Date" or "String"
	 */
	public String getJavaTypeName()
	{
		Class<?> cls = getJavaClass();
		return cls == Date.class ? cls.getName() : cls.getSimpleName();
	}

	private String getAccessorName()
	{
		return Character.toUpperCase(columnName.charAt(0)) + columnName.substring(1);
	}

	public Object getValue(TRow row) throws NoSuchMethodException, IllegalAccessException, InvocationTargetException, TransactException
	{
		return row.getClass().getMethod("get" + getAccessorName()).invoke(row);
	}

	public void setValue(TRow row, Object value) throws NoSuchMethodException, IllegalAccessException, InvocationTargetException
	{
		row.getClass().getMethod("set" + getAccessorName(), getJavaClass()).invoke(row, value);
	}

	/**
	 * binds the row's value of this column at position pos
	 */
	public void setStatement(PreparedStatement ps, int pos, TRow row) throws SQLException, NoSuchMethodException, IllegalAccessException, InvocationTargetException
	{
		setStatement(ps, pos, row.getClass().getMethod("get" + getAccessorName()).invoke(row));
	}

	/**
	 * binds value at position pos; null as SQL NULL of the column's type, a Date as a Timestamp
	 */
	public void setStatement(PreparedStatement ps, int pos, Object value) throws SQLException
	{
		if (value == null)
			ps.setNull(pos, sqlType);
		else if (value instanceof Date)
			ps.setTimestamp(pos, new Timestamp(((Date) value).getTime()));
		else
			ps.setObject(pos, value);
	}

	/**
	 * reads this column from result set r at position pos into the row
	 */
	public void getResult(TRow row, ResultSet r, int pos) throws SQLException, NoSuchMethodException, IllegalAccessException, InvocationTargetException
	{
		Class<?> cls = getJavaClass();
		Object value;
		if (cls == Integer.class)
			value = Utils.parseInteger(r, pos);
		else if (cls == Long.class)
			value = Utils.parseLong(r, pos);
		else if (cls == Double.class)
			value = Utils.parseDouble(r, pos);
		else if (cls == Date.class)
			value = Utils.parseDate(r, pos);
		else if (cls == Boolean.class)
		{
			boolean b = r.getBoolean(pos);
			value = r.wasNull() ? null : b;
		} else
			value = Utils.parseString(r, pos);
		setValue(row, value);
	}

	/**
	 * @return the column definition for CREATE TABLE, e.g. "id INT IDENTITY NOT NULL"
	 */
	public String getCreateSQL()
	{
		String type;
		switch (sqlType)
		{
		case Types.INTEGER: type = "INT"; break;
		case Types.SMALLINT: type = "SMALLINT"; break;
		case Types.TINYINT: type = "TINYINT"; break;
		case Types.BIGINT: type = "BIGINT"; break;
		case Types.DOUBLE: case Types.FLOAT: type = "FLOAT"; break;
		case Types.REAL: type = "REAL"; break;
		case Types.DECIMAL: case Types.NUMERIC: type = "DECIMAL(" + length + ", " + precision + ")"; break;
		case Types.BIT: case Types.BOOLEAN: type = "BIT"; break;
		case Types.DATE: case Types.TIME: case Types.TIMESTAMP: type = "DATETIME"; break;
		case Types.CHAR: type = "CHAR(" + length + ")"; break;
		default: type = "VARCHAR(" + length + ")";
		}
		return columnName + " " + type + (isIdentity() ? " IDENTITY" : "") + (isPrimaryKey() || isIdentity() ? " NOT NULL" : " NULL");
	}
}
