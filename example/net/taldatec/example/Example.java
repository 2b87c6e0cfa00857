/*
 * Runs one back end through the library: declares the Item table in a Cache, creates it over JDBC,
 * inserts rows, loads client 1's rows into the cache, changes item 1 with a TModify and streams
 * client 1's rows from the database and from the cache. Columns are added before the CREATE TABLE
 * text is built, and populate runs before the modify and the cache view so that the cache holds
 * the rows they use.
 */
package net.taldatec.example;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Types;
import java.util.HashMap;
import java.util.HashSet;

import net.taldatec.logging.LogWriter;
import net.taldatec.transaction.Cache;
import net.taldatec.transaction.CacheTable;
import net.taldatec.transaction.CacheTableColumn;
import net.taldatec.transaction.TModify;
import net.taldatec.transaction.TRow;
import net.taldatec.transaction.TSession;
import net.taldatec.transaction.TView;

/**
 * How a back end uses the library: its own row class, its connection and its result listener.
 * Run with -Dcatalina.base=DIR; -Ddb.url=URL names the database.
 */
public class Example
{
	/**
	 * Column values are reached by reflection as get or set plus the capitalised column name, with
	 * setter parameters of the column's Java class, so these accessors must keep the Integer and
	 * String types that Types.INTEGER and VARCHAR map to.
	 */
	public static class Item extends TRow
	{
		private static final long serialVersionUID = 1L;
		private Integer id;
		private Integer clientNo;
		private String name;
		private Integer qty;

		public String getKey() { return "" + id; }
		public Integer getId() { return id; }
		public void setId(Integer id) { this.id = id; }
		public Integer getClientNo() { return clientNo; }
		public void setClientNo(Integer clientNo) { this.clientNo = clientNo; }
		public String getName() { return name; }
		public void setName(String name) { this.name = name; }
		public Integer getQty() { return qty; }
		public void setQty(Integer qty) { this.qty = qty; }
		public String toString() { return "Item " + id + ": client " + clientNo + ", name " + name + ", qty " + qty; }
	}

	static Item item(Integer id, int clientNo, String name, int qty)
	{
		Item item = new Item();
		item.setId(id);
		item.setClientNo(clientNo);
		item.setName(name);
		item.setQty(qty);
		return item;
	}

	public static void main(String[] args) throws Exception
	{
		LogWriter log = new LogWriter("example");
		log.start();
		try
		{
			log.log("define the cache");
			Cache cache = new Cache();
			// Registered under the row class name, which getCacheTable and TView look up; cached
			// true lets populate fill the cache.
			CacheTable table = cache.addCacheTable(Item.class.getName(), "Item", true);
			// The flags combine as 1 | 2 = 3, making id both key and identity, so its column text
			// reads id INT IDENTITY NOT NULL.
			table.addCacheTableColumn("id", Types.INTEGER, 0, 0, CacheTableColumn.PRIMARY_KEY | CacheTableColumn.IDENTITY);
			table.addCacheTableColumn("clientNo", Types.INTEGER, 0, 0, CacheTableColumn.CLIENT_ID);
			table.addCacheTableColumn("name", Types.VARCHAR, 40, 0);
			table.addCacheTableColumn("qty", Types.INTEGER, 0, 0);

			log.log("connect and create the table");
			Connection connection = DriverManager.getConnection(System.getProperty("db.url", "jdbc:sqlserver://localhost;databaseName=example"));
			connection.createStatement().execute(table.getCreateSQL());

			log.log("insert");
			for (Item item : new Item[] { item(null, 1, "apple", 3), item(null, 1, "pear", 5), item(null, 2, "plum", 2) })
				System.out.println("inserted identity " + ((Item) table.insert(connection, item, false)).getId());
			// With true the given id 100 is kept instead of the database assigning one.
			System.out.println("inserted with given identity " + ((Item) table.insert(connection, item(100, 1, "fig", 1), true)).getId());

			log.log("populate the cache for client 1");
			cache.populate(connection, 1);

			log.log("modify item 1");
			TModify modify = new TModify();
			modify.setKey(item(1, 0, null, 0));
			HashMap<String, Object> setList = new HashMap<String, Object>();
			setList.put("qty", 9);
			modify.setSetList(setList);
			HashSet<String> unSetList = new HashSet<String>();
			unSetList.add("name");
			modify.setUnSetList(unSetList);
			System.out.println("modified " + modify.executeSQL(connection, cache));

			log.log("view client 1");
			TSession session = new TSession();
			session.setClientNo(1);
			TView view = new TView(Item.class.getName());
			view.setSession(session);
			// Returning false keeps the iteration going; true would stop it after this row.
			view.executeSQL(connection, cache, row -> { System.out.println("database: " + row); return false; });
			view.executeCache(cache, row -> { System.out.println("cache: " + row); return false; });

			connection.close();
		} finally
		{
			// Shut down in finally so the writer stops even when a step throws; join then waits
			// for it to finish.
			log.shutdown();
		}
		log.join();
	}
}
