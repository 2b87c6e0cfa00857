/*
 * Checks CacheTable over JDBC: each test gets a fresh Cache holding Row's table, a database of its
 * own and the Item table built from the table's CREATE text. Helpers insert with database-assigned
 * ids, read a row back by id and list rows as name/client/qty in id order.
 */
package net.taldatec.transaction;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Runs on the SQL Server stand-in, through Cache, CacheTable, TModify and TView as a back end joins
 * them.
 */
class CacheTableTest
{
	/**
	 * Static, so it keeps counting across the instances JUnit creates per test; each test then
	 * connects to test1, test2 and so on and starts from an empty table.
	 */
	private static int databaseNo;
	private Connection c;
	private Cache cache;
	private CacheTable table;

	@BeforeEach
	void createTable() throws Exception
	{
		cache = new Cache();
		table = Row.define(cache, true);
		c = DriverManager.getConnection("jdbc:sqlserver://localhost;databaseName=test" + (++databaseNo));
		c.createStatement().execute(table.getCreateSQL());
	}

	private Row insert(int clientNo, String name, long qty) throws TransactException
	{
		// A null id with false lets the database assign the identity, which the returned row
		// carries.
		return (Row) table.insert(c, Row.of(null, clientNo, name, qty), false);
	}

	private void insertRowsOfTwoClients() throws TransactException
	{
		insert(1, "a", 1);
		insert(2, "b", 1);
		insert(1, "c", 1);
	}

	private Row read(int id) throws TransactException
	{
		// The key row carries the id, its other fields are placeholders; the result fills the
		// fresh Row, and a missing id throws code 11.
		return (Row) table.read(c, Row.of(id, 0, null, 0), new Row());
	}

	private List<String> names(String where, FilterDefinition filter) throws Exception
	{
		List<String> names = new ArrayList<String>();
		// Columns come in getColumnList order, the same positions getResult reads from 1 on; ORDER
		// BY id fixes the list order.
		PreparedStatement ps = c.prepareStatement("SELECT " + table.getColumnList(null) + " FROM Item" + where + " ORDER BY id");
		if (filter != null)
			table.setFilterWhereParams(ps, 1, filter);
		ResultSet r = ps.executeQuery();
		while (r.next())
		{
			Row row = new Row();
			table.getResult(row, r, 1);
			names.add(row.getName() + "/" + row.getClientNo() + "/" + row.getQty());
		}
		return names;
	}

	@Test
	void writesTheStatementsAndTheTable() throws Exception
	{
		table.initializeStatements();
		// The identity column id is left out of the insert, and populate filters on the CLIENT_ID
		// column.
		assertEquals("INSERT INTO Item (clientNo, name, qty, price, active, created) VALUES (?, ?, ?, ?, ?, ?)", table.getInsertSQL());
		assertEquals("SELECT id, clientNo, name, qty, price, active, created FROM Item WHERE clientNo=?", table.getPopulateSQL());
		assertEquals("CREATE TABLE Item ( id INT IDENTITY NOT NULL, clientNo INT NULL, name VARCHAR(40) NULL, qty BIGINT NULL,"
				+ " price FLOAT NULL, active BIT NULL, created DATETIME NULL PRIMARY KEY (id))", table.getCreateSQL(false));
		assertEquals(List.of(), names("", null));
	}

	@Test
	void insertReadsTheIdentityBackOrKeepsTheGivenOne() throws Exception
	{
		assertEquals(1, insert(1, "a", 1).getId());
		assertEquals(2, insert(1, "b", 1).getId());
		assertEquals(100, ((Row) table.insert(c, Row.of(100, 1, "c", 1), true)).getId());
		// Row.of fills price, active and created, so the stored row reads back with 1.5, true and
		// that same date.
		assertEquals("100,1,c,1,1.5,true," + Row.of(0, 0, null, 0).getCreated(), read(100).toString());
	}

	@Test
	void readUpdateModifyAndDeleteOnTheDatabase() throws Exception
	{
		int id = insert(1, "a", 1).getId();
		Row row = read(id);
		assertEquals(Row.of(id, 1, "a", 1).toString(), row.toString());
		row.setName("b");
		row.setActive(null);
		// update gets the same row as new and old; active set to null reads back as null, hence
		// replacing true by null in the expected text.
		table.update(c, row, row);
		assertEquals(Row.of(id, 1, "b", 1).toString().replace("true", "null"), read(id).toString());
		HashMap<String, Object> setList = new HashMap<String, Object>();
		// qty is BIGINT, so its value is a Long to match the column's Java class; the modify sets
		// it to 7 and unsets name, giving null/1/7.
		setList.put("qty", 7L);
		table.modify(c, row, setList, new HashSet<String>(List.of("name")));
		assertEquals(List.of("null/1/7"), names("", null));
		table.delete(c, row);
		assertEquals(11, assertThrows(TransactException.class, () -> read(id)).getCode());
	}

	@Test
	void populateLoadsOnlyTheClientsRowsOfCachedTables() throws Exception
	{
		insertRowsOfTwoClients();
		cache.populate(c, 1);
		// Only client 1's rows, ids 1 and 3, are cached; b belongs to client 2.
		assertEquals("[1, 3]", cache.getRows(Row.class.getName()).keySet().toString());
		assertEquals(12, assertThrows(TransactException.class, () -> cache.populate(c, null)).getCode());
		Cache notCached = new Cache();
		Row.define(notCached, false);
		notCached.populate(c, 1);
		assertTrue(notCached.getRows(Row.class.getName()).isEmpty());
	}

	@Test
	void insertUpdateModifyReadAndDeleteOnTheCache() throws Exception
	{
		LinkedHashMap<String, TRow> rows = new LinkedHashMap<String, TRow>();
		Row row = Row.of(1, 1, "a", 1);
		table.insert(rows, row);
		Row copy = (Row) table.read(rows, row);
		// read hands out a copy, so editing it leaves the stored row alone until update writes it
		// back under key "1".
		assertNotSame(row, copy);
		copy.setName("b");
		table.update(rows, copy, row);
		assertEquals("b", ((Row) rows.get("1")).getName());
		HashMap<String, Object> setList = new HashMap<String, Object>();
		setList.put("qty", 5L);
		// modify finds the entry through row's key, sets qty to 5 and clears name.
		table.modify(rows, row, setList, new HashSet<String>(List.of("name")));
		assertEquals(Row.of(1, 1, null, 5).toString(), rows.get("1").toString());
		table.delete(rows, row);
		assertNull(table.read(rows, row));
	}

	@Test
	void modifyOfARowLeavesItUntouchedAndUnsetWins() throws Exception
	{
		Row row = Row.of(1, 1, "a", 1);
		HashMap<String, Object> setList = new HashMap<String, Object>();
		setList.put("name", "b");
		setList.put("qty", 2L);
		// name is both set to b and unset, and the result has null, so the unset wins; row itself
		// keeps its values.
		Row changed = (Row) table.modify(row, setList, new HashSet<String>(List.of("name")));
		assertEquals(Row.of(1, 1, "a", 1).toString(), row.toString());
		assertEquals(Row.of(1, 1, null, 2).toString(), changed.toString());
	}

	@Test
	void tModifyChangesTheStoredRowAndTheCacheFollows() throws Exception
	{
		int id = insert(1, "a", 1).getId();
		// populate first so the cache holds the row that the TModify then changes along with the
		// database.
		cache.populate(c, 1);
		TModify modify = new TModify();
		modify.setKey(Row.of(id, 0, null, 0));
		HashMap<String, Object> setList = new HashMap<String, Object>();
		setList.put("qty", 9L);
		modify.setSetList(setList);
		modify.setUnSetList(new HashSet<String>(List.of("name")));
		modify.executeSQL(c, cache);
		assertEquals(Row.of(id, 1, null, 9).toString(), read(id).toString());
		assertEquals(Row.of(id, 1, null, 9).toString(), cache.getRows(Row.class.getName()).get("" + id).toString());
		assertEquals(14, assertThrows(TransactException.class, () -> new TModify().executeSQL(c, cache)).getCode());
	}

	@Test
	void tViewStreamsTheSessionClientsRowsFromDatabaseAndCache() throws Exception
	{
		insertRowsOfTwoClients();
		cache.populate(c, 1);
		TSession session = new TSession();
		session.setClientNo(1);
		TView view = new TView(Row.class.getName());
		view.setSession(session);
		List<String> seen = new ArrayList<String>();
		// add returns true, so these first two listeners return false and see every row, a then c
		// from each source; the next two return true on their first row and stop, adding one a
		// each, giving a, c, a, c, a, a.
		view.executeSQL(c, cache, row -> !seen.add(((Row) row).getName()));
		view.executeCache(cache, row -> !seen.add(((Row) row).getName()));
		view.executeSQL(c, cache, row -> seen.add(((Row) row).getName()));
		view.executeCache(cache, row -> seen.add(((Row) row).getName()));
		assertEquals(List.of("a", "c", "a", "c", "a", "a"), seen);
	}

	/**
	 * An ArrayList value goes to the list values used by IN; any other value is the single
	 * compared value.
	 */
	private static Object element(String field, String operation, Object value)
	{
		FilterElement element = new FilterElement();
		element.setFieldNm(field);
		element.setFilterOperation(operation);
		if (value instanceof ArrayList)
			element.setListValues((ArrayList<Object>) value);
		else
			element.setValue(value);
		return element;
	}

	/**
	 * Each side is an element or a nested definition; a null side falls to setFilter1 or
	 * setFilter2 with null.
	 */
	private static FilterDefinition filter(Object side1, String operation, Object side2)
	{
		FilterDefinition filter = new FilterDefinition();
		if (side1 instanceof FilterElement)
			filter.setFilterElem1((FilterElement) side1);
		else
			filter.setFilter1((FilterDefinition) side1);
		if (side2 instanceof FilterElement)
			filter.setFilterElem2((FilterElement) side2);
		else
			filter.setFilter2((FilterDefinition) side2);
		filter.setFilterOperation(operation);
		return filter;
	}

	@Test
	void filterSelectsTheRightRows() throws Exception
	{
		insert(1, "apple", 1);
		insert(1, "pear", 5);
		insert(2, "plum", 7);
		insert(1, "peach", 9);
		insert(3, "it's", 9);
		// Reads as (qty EGT 5 AND name LIKE pe%) or (clientNo IN 2 OR name IN it's); pear with qty
		// 5 passes, so EGT admits equal values, apple fails both sides, and the lowercase or is
		// accepted.
		FilterDefinition filter = filter(filter(element("qty", FilterElement.FITLER_ELEMENT_EGT, 5), "AND",
				element("name", FilterElement.FITLER_ELEMENT_LIKE, "pe%")), "or",
				filter(element("clientNo", FilterElement.FITLER_ELEMENT_IN, new ArrayList<Object>(Arrays.asList(2))), "OR",
						element("name", FilterElement.FITLER_ELEMENT_IN, new ArrayList<Object>(Arrays.asList("it's")))));
		assertEquals(List.of("pear/1/5", "plum/2/7", "peach/1/9", "it's/3/9"), names(" WHERE " + table.getFilterWhereSql(filter), filter));
		// An Integer compared with the String column name is a filter value of the wrong type,
		// code 14.
		FilterDefinition wrongType = filter(element("name", FilterElement.FITLER_ELEMENT_EQ, 5), null, null);
		TransactException e = assertThrows(TransactException.class, () -> names(" WHERE " + table.getFilterWhereSql(wrongType), wrongType));
		assertEquals(14, e.getCode());
	}

	@Test
	void tableCopyStatementsCopyAndChangeTheRightRows() throws Exception
	{
		insert(1, "it's", 1);
		insert(1, "b", 2);
		insert(2, "it's", 3);
		Hashtable<String, Object> replace = new Hashtable<String, Object>();
		replace.put("clientNo", 5);
		Hashtable<String, Object> where = new Hashtable<String, Object>();
		where.put("name", "it's");
		// The copy duplicates the two rows named it's with clientNo replaced by 5; the apostrophe
		// in a value written into the SQL text checks its quoting.
		c.createStatement().execute(table.createInsertForTableDataCopy(replace, where));
		assertEquals(List.of("it's/5/1", "it's/5/3"), names(" WHERE clientNo = 5", null));
		Hashtable<String, Object> set = new Hashtable<String, Object>();
		set.put("qty", 9);
		set.put("name", "x'y");
		where.put("clientNo", 5);
		// Adding clientNo 5 to where limits the update to the copies, so the originals keep the
		// name it's and their qty.
		c.createStatement().execute(table.createUpdateForTableDataCopy(set, where));
		assertEquals(List.of("it's/1/1", "b/1/2", "it's/2/3", "x'y/5/9", "x'y/5/9"), names("", null));
	}

	@Test
	void copyToCopiesEveryColumn()
	{
		Row target = new Row();
		table.copyTo(Row.of(3, 2, "a", 4), target);
		assertEquals(Row.of(3, 2, "a", 4).toString(), target.toString());
	}

	@Test
	void metadataErrorsHaveCode10()
	{
		assertEquals(10, assertThrows(TransactException.class, () -> table.getCacheTableColumn("nope")).getCode());
		assertEquals(10, assertThrows(TransactException.class, () -> cache.getCacheTable("nope")).getCode());
		for (int option : new int[] { CacheTableColumn.IDENTITY, CacheTableColumn.CLIENT_ID })
		{
			CacheTable twice = new Cache().addCacheTable("T", "T", true);
			twice.addCacheTableColumn("a", Types.INTEGER, 0, 0, option);
			twice.addCacheTableColumn("b", Types.INTEGER, 0, 0, option);
			// A second identity or client-id column is accepted when added and refused only when
			// the statements are built.
			assertEquals(10, assertThrows(TransactException.class, () -> twice.initializeStatements()).getCode());
		}
	}

	private static Hashtable<String, Object> columns(String... names)
	{
		Hashtable<String, Object> columns = new Hashtable<String, Object>();
		for (String name : names)
			columns.put(name, 1);
		return columns;
	}

	@Test
	void columnsInPrimKeyAndContainsColumns()
	{
		CacheTable t = new Cache().addCacheTable("T", "T", true);
		t.addCacheTableColumn("a", Types.INTEGER, 0, 0, CacheTableColumn.PRIMARY_KEY);
		t.addCacheTableColumn("b", Types.INTEGER, 0, 0, CacheTableColumn.PRIMARY_KEY);
		t.addCacheTableColumn("c", Types.INTEGER, 0, 0);
		// Sets naming only key columns pass, an empty set too; the non-key c fails, and a with b
		// fails when the second argument also names b.
		assertTrue(t.columnsInPrimKey(columns("a"), columns()));
		assertTrue(t.columnsInPrimKey(columns(), columns()));
		assertFalse(t.columnsInPrimKey(columns("a", "c"), columns()));
		assertFalse(t.columnsInPrimKey(columns("a", "b"), columns("b")));
		assertTrue(t.containsColumns(columns("a", "c")));
		assertFalse(t.containsColumns(columns("a", "x")));
	}
}
