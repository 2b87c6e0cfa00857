/*
 * Test row class whose seven columns cover each Java class CacheTableColumn maps to: Integer,
 * Long, String, Double, Boolean and Date. define registers its Item table with SQL types chosen so
 * the reflective setters match, and of builds rows whose other columns are fixed, so rows compare
 * by toString.
 */
package net.taldatec.transaction;

import java.sql.Types;
import java.util.Date;

/**
 * The tests' row class, with a column of each Java type, and the table that holds it.
 */
public class Row extends TRow
{
	private static final long serialVersionUID = 1L;
	private Integer id;
	private Integer clientNo;
	private String name;
	private Long qty;
	private Double price;
	private Boolean active;
	private Date created;

	/**
	 * qty as BIGINT gives Long, price as DOUBLE gives Double, active as BIT gives Boolean and
	 * created as TIMESTAMP gives Date, matching the setter parameter types that setValue looks up.
	 */
	static CacheTable define(Cache cache, boolean cached)
	{
		CacheTable table = cache.addCacheTable(Row.class.getName(), "Item", cached);
		table.addCacheTableColumn("id", Types.INTEGER, 0, 0, CacheTableColumn.PRIMARY_KEY | CacheTableColumn.IDENTITY);
		table.addCacheTableColumn("clientNo", Types.INTEGER, 0, 0, CacheTableColumn.CLIENT_ID);
		table.addCacheTableColumn("name", Types.VARCHAR, 40, 0);
		table.addCacheTableColumn("qty", Types.BIGINT, 0, 0);
		table.addCacheTableColumn("price", Types.DOUBLE, 0, 0);
		table.addCacheTableColumn("active", Types.BIT, 0, 0);
		table.addCacheTableColumn("created", Types.TIMESTAMP, 0, 0);
		return table;
	}

	static Row of(Integer id, int clientNo, String name, long qty)
	{
		Row row = new Row();
		row.id = id;
		row.clientNo = clientNo;
		row.name = name;
		row.qty = qty;
		row.price = 1.5;
		row.active = true;
		row.created = new Date(1767225600000L);
		return row;
	}

	/**
	 * The cache key is the id as text; a row without an id gets "null".
	 */
	public String getKey() { return "" + id; }
	public Integer getId() { return id; }
	public void setId(Integer id) { this.id = id; }
	public Integer getClientNo() { return clientNo; }
	public void setClientNo(Integer clientNo) { this.clientNo = clientNo; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public Long getQty() { return qty; }
	public void setQty(Long qty) { this.qty = qty; }
	public Double getPrice() { return price; }
	public void setPrice(Double price) { this.price = price; }
	public Boolean getActive() { return active; }
	public void setActive(Boolean active) { this.active = active; }
	public Date getCreated() { return created; }
	public void setCreated(Date created) { this.created = created; }
	/**
	 * Prints all seven fields comma-joined in column order; the tests compare rows by this text.
	 */
	public String toString() { return id + "," + clientNo + "," + name + "," + qty + "," + price + "," + active + "," + created; }
}
