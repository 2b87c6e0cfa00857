/*
 * Holds the metadata for one database table that maps to a row class: its ordered columns,
 * indices, foreign keys and constants, and turns that metadata into SQL. initializeStatements
 * builds the fixed INSERT, SELECT, UPDATE and DELETE texts once from the column order. The JDBC
 * methods bind values through setColumns, setPrimaryKey and getResult, which walk the columns in
 * that same order so each value lands on its placeholder. A second set of overloads applies the
 * same operations to an in-memory LinkedHashMap of rows keyed by TRow.getKey. Filter trees become
 * WHERE text in getFilterWhereSql and are bound in setFilterWhereParams, and the two must walk a
 * tree in the same order.
 */
package net.taldatec.transaction;

import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;

/**
 * internal meta data representation of a table
 * 
 * 
 */
public class CacheTable implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * Fully qualified row class name; populate loads it with Class.forName and creates one
     * instance per result row.
     */
    private String rowClassName;
    /**
     * Simple class name after the last dot; stays null when the constructor finds no usable dot.
     */
    private String rowClassClassName;
    /**
     * Package part before the last dot; null under the same condition as rowClassClassName.
     */
    private String rowClassPackageName;
    private String tableName;
    private Cache cache;
    /**
     * populate reads from the database only when this is true; otherwise it leaves the map
     * untouched.
     */
    private boolean cached;
    /**
     * Columns keyed by column name. Insertion order sets the column order in every generated
     * statement and every parameter position, so the SQL builders and the binders stay aligned
     * only because they all iterate this one map.
     */
    private LinkedHashMap<String, CacheTableColumn> cacheTableColumns = new LinkedHashMap<String, CacheTableColumn>();
    /**
     * Guards the one-time build in initializeStatements; after it turns true, columns added later
     * do not appear in the cached statement texts.
     */
    private boolean statementsInitialized = false;
    /**
     * Plain insert text that leaves out the identity column so the database assigns it.
     */
    private String insertSQL = null;
    /**
     * Only stored and returned by its getter and setter.
     */
    private String replication;

    /**
     * 
     * @return Return INSERT SQL For table.
     */
    public String getInsertSQL() {
        return insertSQL;
    }

    /**
     * Insert text naming every column, identity included, used when identity insert is requested.
     */
    private String insertIdentitySQL = null;
    /**
     * This and the next two identity statements are built only when the table has an identity
     * column, and stay null otherwise.
     */
    private String identityInsertOnSQL = null;
    private String identityInsertOffSQL = null;
    private String identitySelectSQL = null;
    /**
     * Select by primary key over every column, in the order getResult reads them.
     */
    private String readSQL = null;
    /**
     * Select of every column, narrowed by the client id column when one exists.
     */
    private String populateSQL = null;
    private String updateSQL = null;
    private String deleteSQL = null;
    /**
     * Found by initializeStatements; null until it runs or when no column is flagged as identity.
     */
    private CacheTableColumn identityColumn = null;
    /**
     * Found by initializeStatements; when set, populate must be given a non-null client id.
     */
    private CacheTableColumn clientIdColumn = null;
    private LinkedHashMap<String, CacheTableIndex> indices = new LinkedHashMap<String, CacheTableIndex>();
    private LinkedHashMap<String, CacheForeignKey> foreignKeys = new LinkedHashMap<String, CacheForeignKey>();
    private LinkedHashMap<String, CacheTableConstant> constants = new LinkedHashMap<String, CacheTableConstant>();

    /**
     * constructor
     * 
     * @param cache
     * @param rowClassName
     * @param tableName
     * @param cached
     */
    public CacheTable(Cache cache, String rowClassName, String tableName, boolean cached) {
        super();
        this.cache = cache;
        this.rowClassName = rowClassName;
        // Splits "a.b.Row" into package "a.b" and class "Row". With no dot (i is -1) or a leading
        // dot (i is 0), both parts stay null.
        int i = rowClassName.lastIndexOf('.');
        if (i > 0) {
            this.rowClassPackageName = rowClassName.substring(0, i);
            this.rowClassClassName = rowClassName.substring(i + 1);
        }
        this.tableName = tableName;
        this.cached = cached;
    }

    /**
     * 
     * @param columnName
     * @param sqlType
     * @param length
     * @param precision
     * @param options
     * @return the added column
     */
    public CacheTableColumn addCacheTableColumn(String columnName, int sqlType, int length,
            int precision, int options) {
        // Reusing a column name replaces the earlier column but keeps its original position,
        // because re-putting a key in a LinkedHashMap does not change its order.
        CacheTableColumn cacheTableColumn = new CacheTableColumn(this, columnName, sqlType, length,
                precision, options, null);
        cacheTableColumns.put(columnName, cacheTableColumn);
        return cacheTableColumn;
    }

    /**
     * 
     * @param columnName
     * @param sqlType
     * @param length
     * @param precision
     * @return the added column
     */
    public CacheTableColumn addCacheTableColumn(String columnName, int sqlType, int length,
            int precision) {
        // Delegates with options 0 and no rendering hints.
        return addCacheTableColumn(columnName, sqlType, length, precision, 0);
    }

    /**
     * 
     * @param columnName
     * @param sqlType
     * @param length
     * @param precision
     * @param options
     * @param renderingHints
     * @return the added column
     */
    public CacheTableColumn addCacheTableColumn(String columnName, int sqlType, int length,
            int precision, int options, String renderingHints) {
        // Same replacement rule as the other overload: a repeated name keeps its first position.
        CacheTableColumn cacheTableColumn = new CacheTableColumn(this, columnName, sqlType, length,
                precision, options, renderingHints);
        cacheTableColumns.put(columnName, cacheTableColumn);
        return cacheTableColumn;
    }

    /**
     * 
     * @param columnName
     * @param sqlType
     * @param length
     * @param precision
     * @param renderingHints
     * @return the added column
     */
    public CacheTableColumn addCacheTableColumn(String columnName, int sqlType, int length,
            int precision, String renderingHints) {
        // Delegates with options 0.
        return addCacheTableColumn(columnName, sqlType, length, precision, 0, renderingHints);
    }

    /**
     * 
     * @param foreignKeyName
     * @param parentTable
     * @return the added foreign key
     */
    public CacheForeignKey addCacheForeignKey(String foreignKeyName, CacheTable parentTable) {
        // A repeated foreign key name replaces the earlier entry.
        CacheForeignKey foreignKey = new CacheForeignKey(foreignKeyName, this, parentTable);
        foreignKeys.put(foreignKeyName, foreignKey);
        return foreignKey;
    }

    /**
     * 
     * @param indexName
     * @param unique
     * @return the added index
     */
    public CacheTableIndex addCacheIndex(String indexName, boolean unique) {
        // A repeated index name replaces the earlier entry.
        CacheTableIndex index = new CacheTableIndex(this, indexName, unique);
        indices.put(indexName, index);
        return index;
    }

    /**
     * 
     * @return the class name
     */
    public String getRowClassName() {
        return rowClassName;
    }

    /**
     * 
     * @return the class class name
     */
    public String getRowClassClassName() {
        return rowClassClassName;
    }

    /**
     * 
     * @return the package name
     */
    public String getRowClassPackageName() {
        return rowClassPackageName;
    }

    /**
     * 
     * @return the table name
     */
    public String getTableName() {
        return tableName;
    }

    /**
     * 
     * @return returns the cache
     */
    public Cache getCache() {
        return cache;
    }

    /**
     * 
     * @return whether table is cached
     */
    public boolean isCached() {
        return cached;
    }

    /**
     * initialize the prepared statement SQL
     * 
     * @throws TransactException
     */
    public synchronized void initializeStatements() throws TransactException {
        // Synchronized together with the flag, so concurrent first callers build the statements
        // once. Example with columns ID (identity, primary key), NAME and CLIENT (client id):
        // insertSQL is "INSERT INTO T (NAME, CLIENT) VALUES (?, ?)", updateSQL is "UPDATE T SET
        // NAME=?, CLIENT=? WHERE ID=?", and populateSQL ends in "WHERE CLIENT=?".
        if (!statementsInitialized) {
            String columnIdentityList = "";
            String columnList = "";
            String setList = "";
            String whereList = "";
            String parameterIdentityList = "";
            String parameterList = "";
            String sep0 = "";
            String sep1 = "";
            String sep2 = "";
            String sep3 = "";
            // Four lists grow side by side, each with its own separator that becomes ", " or " AND
            // " after its first entry, so no list starts with a separator.
            for (Iterator<String> i = cacheTableColumns.keySet().iterator(); i.hasNext();) {
                CacheTableColumn column = cacheTableColumns.get(i.next());
                // A second identity column throws code 10 naming that column.
                if (column.isIdentity()) {
                    if (identityColumn != null)
                        throw new TransactException(10,
                                "Column " + tableName + "." + column.getColumnName()
                                        + " more than one identity column per table");
                    identityColumn = column;
                }
                // A second client id column throws code 10 in the same way.
                if (column.isClientId()) {
                    if (clientIdColumn != null)
                        throw new TransactException(10,
                                "Column " + tableName + "." + column.getColumnName()
                                        + " more than one clientId column per table");
                    clientIdColumn = column;
                }
                // Primary key columns go only into the WHERE list and never into SET, so update
                // never changes key values. Non-key identity columns go into neither list.
                if (column.isPrimaryKey()) {
                    whereList += sep3 + column.getColumnName() + "=?";
                    sep3 = " AND ";
                } else if (!column.isIdentity()) {
                    setList += sep2 + column.getColumnName() + "=?";
                    sep2 = ", ";
                }
                // The identity column is left out of the plain insert lists so the database can
                // generate its value.
                if (!column.isIdentity()) {
                    columnList += sep1 + column.getColumnName();
                    parameterList += sep1 + "?";
                    sep1 = ", ";
                }
                // Every column, identity included, goes into the full list used by both selects
                // and the identity insert, which matches getResult reading one value per column.
                columnIdentityList += sep0 + column.getColumnName();
                parameterIdentityList += sep0 + "?";
                sep0 = ", ";
            }
            // Column and placeholder lists share sep1, so their counts always match.
            insertSQL = "INSERT INTO " + getTableName() + " (" + columnList + ") VALUES ("
                    + parameterList + ")";
            insertIdentitySQL = "INSERT INTO " + getTableName() + " (" + columnIdentityList
                    + ") VALUES (" + parameterIdentityList + ")";
            readSQL = "SELECT " + columnIdentityList + " FROM " + getTableName() + " WHERE "
                    + whereList;
            populateSQL = "SELECT " + columnIdentityList + " FROM " + getTableName();
            // Adds the single client id placeholder that populate binds at position 1.
            if (clientIdColumn != null)
                populateSQL += " WHERE " + clientIdColumn.getColumnName() + "=?";
            deleteSQL = "DELETE FROM " + getTableName() + " WHERE " + whereList;
            // setColumns(false, false) followed by setPrimaryKey binds exactly the SET columns and
            // then the WHERE columns of this text.
            updateSQL = "UPDATE " + getTableName() + " SET " + setList + " WHERE " + whereList;
            // Identity statements are built only when a column is flagged identity;
            // identityInsertOn and identityInsertOff run whatever text these fields hold.
            if (identityColumn != null) {
                identityInsertOnSQL = "SET IDENTITY_INSERT dbo." + getTableName() + " ON";
                identityInsertOffSQL = "SET IDENTITY_INSERT dbo." + getTableName() + " OFF";
                identitySelectSQL = "SELECT @@IDENTITY";
            }
            // Set only after every text is built; a duplicate identity or client id column throws
            // before this line.
            statementsInitialized = true;
        }
    }

    /**
     * 
     * @param prefix
     * @return the column list string
     * @throws TransactException
     */
    public String getColumnList(String prefix) throws TransactException {
        // Lists every column, identity included, in map order. With prefix "t" it gives "t.ID,
        // t.NAME"; with null it gives "ID, NAME".
        String columnIdentityList = "";
        String sep0 = "";
        for (Iterator<String> i = cacheTableColumns.keySet().iterator(); i.hasNext();) {
            CacheTableColumn column = cacheTableColumns.get(i.next());
            columnIdentityList += sep0 + (prefix == null ? "" : prefix + ".")
                    + column.getColumnName();
            sep0 = ", ";
        }
        return columnIdentityList;
    }

    /**
     * escapes single quotes for use inside a quoted SQL string literal
     */
    private static String escapeSqlLiteral(String value) {
        // Doubles each single quote, so O'Neil becomes O''Neil inside '...'; null passes through
        // as null.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * 
     * @param replaceData
     * @param whereCond
     * @return insert statement to create a copy of any rows
     */
    public String createInsertForTableDataCopy(Hashtable<String, Object> replaceData,
            Hashtable<String, Object> whereCond) {

        // Builds an INSERT ... SELECT that copies rows of this table into itself, with chosen
        // columns replaced by literals. Identity columns are skipped so the database assigns new
        // values. replaceData is read for every column and so must not be null. Example:
        // replaceData {CLIENT=7} and whereCond {CLIENT=3} give "INSERT INTO T (NAME, CLIENT)
        // SELECT NAME, 7 FROM T WHERE CLIENT = 3 ; ".
        String columnList = "";
        String parameterList = "";
        String whereList = "";
        String sep1 = "";
        String whereSep = "";

        // WHERE is emitted only when conditions are given; a null or empty whereCond copies every
        // row.
        if (whereCond != null && whereCond.size() > 0) {
            whereSep = " WHERE ";
        }

        for (Iterator<String> i = cacheTableColumns.keySet().iterator(); i.hasNext();) {
            CacheTableColumn column = cacheTableColumns.get(i.next());

            // Conditions on identity columns are ignored as well, since all handling sits inside
            // this branch.
            if (!column.isIdentity()) {
                columnList += sep1 + column.getColumnName();
                Object data = replaceData.get(column.getColumnName());

                // Only Integer and String replacements become literals. Any other value, or none,
                // selects the column itself, so its value is copied unchanged.
                if (data != null &&
                ((data instanceof Integer || data instanceof String))) {
                    if (data instanceof Integer) {
                        parameterList += sep1 + data;
                    } else if (data instanceof String) {
                        parameterList += sep1 + " '" + escapeSqlLiteral((String) data) + "' ";
                    } else {
                        parameterList += sep1 + column.getColumnName();
                    }
                } else {
                    parameterList += sep1 + column.getColumnName();
                }

                if (whereCond != null && whereCond.size() > 0) {
                    Object whereData = whereCond.get(column.getColumnName());
                    // Only Integer and String conditions are used; other types are dropped
                    // silently. The first condition used takes " WHERE " and later ones " AND ".
                    if (whereData != null &&
                    ((whereData instanceof Integer || whereData instanceof String))) {
                        if (whereData instanceof Integer) {
                            whereList += whereSep + column.getColumnName() + " = " + whereData;
                        } else if (whereData instanceof String) {
                            whereList += whereSep + column.getColumnName() + " = '" +
                                                                    escapeSqlLiteral((String) whereData) + "' ";
                        }
                        whereSep = " AND ";
                    }
                }
                sep1 = ", ";
            }
        }

        // Copy text ends in " ; " so several of these statements can be joined into one batch
        // string.
        return "INSERT INTO " + getTableName() + " (" + columnList +
                        ") SELECT " + parameterList + " FROM " + getTableName() + whereList + " ; ";
    }

    /**
     * 
     * @param setData
     * @param whereData
     * @return update statement to create a copy of any rows
     */
    public String createUpdateForTableDataCopy(Hashtable<String, Object> setData, Hashtable<String, Object> whereData) {

        // Builds a literal-valued UPDATE for this table; both maps must be non-null. Example:
        // setData {NAME="A"} and whereData {CLIENT=3} give " UPDATE T SET NAME =  'A'  WHERE
        // CLIENT = 3 ;". Identity columns are neither set nor matched.
        String setList = "";
        String whereList = "";
        // The separators begin as the SET and WHERE keywords and switch to ", " and " AND " after
        // their first use.
        String sep1 = " SET ";
        String whereSep = " WHERE ";

        for (Iterator<String> i = cacheTableColumns.keySet().iterator(); i.hasNext();) {
            CacheTableColumn column = cacheTableColumns.get(i.next());

            if (!column.isIdentity()) {
                // Values other than Integer or String are skipped, so that column is left out of
                // SET.
                Object data = setData.get(column.getColumnName());

                if (data != null &&
                ((data instanceof Integer || data instanceof String))) {
                    if (data instanceof Integer) {
                        setList += sep1 + column.getColumnName() + " = " + data;
                    } else if (data instanceof String) {
                        setList += sep1 + column.getColumnName() + " = " + " '" +
                                    escapeSqlLiteral((String) data) + "' ";
                    }
                    sep1 = ", ";
                }

                // The WHERE side follows the same rule: Integer or String values only, anything
                // else is ignored.
                Object where = whereData.get(column.getColumnName());

                if (where != null &&
                ((where instanceof Integer || where instanceof String))) {
                    if (where instanceof Integer) {
                        whereList += whereSep + column.getColumnName() + " = " + where;
                    } else if (where instanceof String) {
                        whereList += whereSep + column.getColumnName() + " = '" +
                                                                    escapeSqlLiteral((String) where) + "' ";
                    }
                    whereSep = " AND ";
                }
            }
        }

        return " UPDATE " + getTableName() + setList + " " + whereList + " ;";
    }

    /**
     * True only when every key of list names a primary key column and no primary key column is
     * named in notPrimKey. A hit in notPrimKey sets the count to -size, and the remaining columns
     * cannot add back enough to reach size. Example: key (A, B), list {A}, notPrimKey {} gives 1
     * == 1, true; with notPrimKey {B} the count is -1, false. An empty list always gives true,
     * since 0 equals -0.
     */
    public boolean columnsInPrimKey(Hashtable<String, Object> list, Hashtable<String, Object> notPrimKey) {

        int inPrimCnt = 0;

        for (Iterator<String> i = cacheTableColumns.keySet().iterator(); i.hasNext();) {
            CacheTableColumn column = cacheTableColumns.get(i.next());

            // Map keys are unique, so each key column adds at most one to the count.
            if (column.isPrimaryKey()) {
                if (list.containsKey(column.getColumnName())) {
                    inPrimCnt++;
                }
                if (notPrimKey.containsKey(column.getColumnName())) {
                    inPrimCnt = (-1) * list.size();
                }
            }
        }

        // A list key that names no key column leaves the count short of size, so the result is
        // false.
        if (inPrimCnt == list.size()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * True when every key of list names some column of this table; an empty list gives true.
     */
    public boolean containsColumns(Hashtable<String, Object> list) {
        int inListCnt = 0;
        for (Iterator<String> i = cacheTableColumns.keySet().iterator(); i.hasNext();) {
            CacheTableColumn column = cacheTableColumns.get(i.next());
            if (list.containsKey(column.getColumnName())) {
                inListCnt++;
            }
        }
        if (inListCnt == list.size()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * set primary key columns into prepared statement ps at position pos using values from row
     * 
     * @param ps
     * @param pos
     * @param row
     * @return return the new position
     * @throws SQLException
     * @throws SecurityException
     * @throws IllegalArgumentException
     * @throws NoSuchMethodException
     * @throws IllegalAccessException
     * @throws InvocationTargetException
     */
    public int setPrimaryKey(PreparedStatement ps, int pos, TRow row) throws SQLException,
            SecurityException, IllegalArgumentException, NoSuchMethodException,
            IllegalAccessException, InvocationTargetException {
        // Binds primary key columns in map order starting at pos and returns the next free index,
        // so it matches the order of the WHERE list. Example: pos 3 with two key columns binds 3
        // and 4 and returns 5.
        int newPos = pos;
        for (Iterator<String> i = cacheTableColumns.keySet().iterator(); i.hasNext();) {
            CacheTableColumn column = cacheTableColumns.get(i.next());
            if (column.isPrimaryKey()) {
                column.setStatement(ps, newPos, row);
                newPos++;
            }
        }
        return newPos;
    }

    /**
     * set columns into prepared statement ps at position pos using values from row
     * 
     * @param ps
     * @param pos
     * @param row
     * @param withPrimaryKey
     * @param identityInsert
     * @return position
     * @throws SQLException
     * @throws SecurityException
     * @throws IllegalArgumentException
     * @throws NoSuchMethodException
     * @throws IllegalAccessException
     * @throws InvocationTargetException
     */
    public int setColumns(PreparedStatement ps, int pos, TRow row, boolean withPrimaryKey,
            boolean identityInsert) throws SQLException, SecurityException,
            IllegalArgumentException, NoSuchMethodException, IllegalAccessException,
            InvocationTargetException {
        // Picks which columns to bind. A key column is bound only with withPrimaryKey, and an
        // identity key column also needs identityInsert. A non-key identity column needs
        // identityInsert. Every other column is always bound. With (false, false) this is exactly
        // the SET list of updateSQL; with (true, false) it is the insertSQL columns; with (true,
        // true) it is every column, as in insertIdentitySQL.
        int newPos = pos;
        for (Iterator<String> i = cacheTableColumns.keySet().iterator(); i.hasNext();) {
            CacheTableColumn column = cacheTableColumns.get(i.next());
            boolean set = false;
            if (column.isPrimaryKey()) {
                if (withPrimaryKey) {
                    if (column.isIdentity()) {
                        if (identityInsert)
                            set = true;
                    } else {
                        set = true;
                    }
                }
            } else if (column.isIdentity()) {
                if (identityInsert)
                    set = true;
            } else
                set = true;
            if (set) {
                column.setStatement(ps, newPos, row);
                newPos++;
            }
        }
        return newPos;
    }

    /**
     * execute java method on row gotten from result set r at position pos
     * 
     * @param row
     * @param r
     * @param pos
     * @return the position
     * @throws SQLException
     * @throws SecurityException
     * @throws IllegalArgumentException
     * @throws NoSuchMethodException
     * @throws IllegalAccessException
     * @throws InvocationTargetException
     */
    public int getResult(TRow row, ResultSet r, int pos) throws SQLException, SecurityException,
            IllegalArgumentException, NoSuchMethodException, IllegalAccessException,
            InvocationTargetException {
        // Reads one result column per table column from consecutive positions and returns pos plus
        // the column count, which matches the full column list in readSQL and populateSQL.
        int newPos = pos;
        for (Iterator<String> i = cacheTableColumns.keySet().iterator(); i.hasNext();) {
            CacheTableColumn column = cacheTableColumns.get(i.next());
            column.getResult(row, r, newPos++);
        }
        return newPos;
    }

    /**
     * perform database update using prepared statement
     * 
     * @param c
     * @param newRow
     * @param oldRow
     * @return the new row
     * @throws TransactException
     */
    public TRow update(Connection c, TRow newRow, TRow oldRow) throws TransactException {
        // Builds the statements on demand, then binds the SET values and then the key values, both
        // taken from newRow.
        initializeStatements();
        PreparedStatement ps = null;
        try {
            ps = c.prepareStatement(updateSQL);
            int pos = 1;
            pos = setColumns(ps, pos, newRow, false, false);
            // Key placeholders come after all SET placeholders in updateSQL, so this binding must
            // follow setColumns.
            pos = setPrimaryKey(ps, pos, newRow);
            ps.executeUpdate();
            return newRow;
        } catch (SQLException ex) {
            throw new TransactException(ex);
        } catch (SecurityException ex) {
            throw new TransactException(ex);
        } catch (IllegalArgumentException ex) {
            throw new TransactException(ex);
        } catch (NoSuchMethodException ex) {
            throw new TransactException(ex);
        } catch (IllegalAccessException ex) {
            throw new TransactException(ex);
        } catch (InvocationTargetException ex) {
            throw new TransactException(ex);
        } finally {
            // Close failures are ignored so they cannot replace the returned row or an exception
            // already thrown.
            if (ps != null) {
                try {
                    ps.close();
                } catch (SQLException ex) {
                }
            }
        }
    }

    /**
     * Works on a clone, so the row passed in is left unchanged. Keys of setList and unsetList are
     * field names, mapped to columns through getColumnNmForFieldName; unknown names are printed to
     * stderr and skipped. A null row gives null, and a failed clone is wrapped with code 17.
     */
    public TRow modify(TRow row, HashMap<String,Object> setList,HashSet<String> unsetList) throws TransactException {
        try {
            if (row == null) {
                return null;
            }
            TRow updateRow = (TRow) row.clone();

            // setList values are written as given through the column's setter.
            if (setList != null) {
                
                Iterator<String> iterator = setList.keySet().iterator();
                while (iterator.hasNext()) {
                    String fieldNm = iterator.next();
                    String columnNm = getColumnNmForFieldName(fieldNm);
                    if (columnNm != null) {
                        CacheTableColumn ctc = getCacheTableColumn(columnNm);
                        ctc.setValue(updateRow, setList.get(fieldNm));
                    }
                    else {
                        System.err.println("column could not be found for fieldName: " + fieldNm);
                    }
                }
            }
            
            // Unset runs after set, so a field named in both lists ends up null.
            if (unsetList != null) {
                
                Iterator<String> iterator = unsetList.iterator();
                while (iterator.hasNext()) {
                    String fieldNm = iterator.next();
                    String columnNm = getColumnNmForFieldName(fieldNm);
                    if (columnNm != null) {
                        CacheTableColumn ctc = getCacheTableColumn(columnNm);
                        ctc.setValue(updateRow, null);
                    }
                    else {
                        System.err.println("column could not be found for fieldName: " + fieldNm);
                    }
                }
                
                return updateRow;
            } else
                return updateRow;
        } catch (SecurityException e) {
            throw new TransactException(e);
        } catch (NoSuchMethodException e) {
            throw new TransactException(e);
        } catch (IllegalArgumentException e) {
            throw new TransactException(e);
        } catch (IllegalAccessException e) {
            throw new TransactException(e);
        } catch (InvocationTargetException e) {
            throw new TransactException(e);
        } catch (CloneNotSupportedException e) {
            throw new TransactException(17, e);
        }
    }

    /**
     * Replaces the cached row that matches keyRow's key with a modified clone; a missing row
     * leaves the map unchanged.
     */
    public void modify(LinkedHashMap<String, TRow> rows, TRow keyRow,HashMap<String,Object> setList,HashSet<String> unsetList)
    throws TransactException {

        TRow row = rows.get(keyRow.getKey());
        try {
            if (row != null) {
                TRow updateRow = modify(row,setList,unsetList);
                if (updateRow != null) {
                    // The clone is stored under its own key. If the changes alter key fields, the
                    // entry under the old key stays in the map next to the new one.
                    rows.put(updateRow.getKey(), updateRow);
                }
            }
        } catch (SecurityException e) {
            throw new TransactException(e);
        } catch (IllegalArgumentException e) {
            throw new TransactException(e);
        }
    }


	/**
	 * Linear scan in column order; returns the name of the first column whose field name matches,
	 * or null.
	 */
	public String getColumnNmForFieldName(String fieldName) throws TransactException {
		
		Iterator<String> iterator = getCacheTableColumns().keySet().iterator();
		while (iterator.hasNext()) {
			String colName = iterator.next();
			CacheTableColumn ctc = getCacheTableColumn(colName);
			if (ctc.getFieldName().equals(fieldName)) {
				return colName;
			}
		}
		return null;
	}
	
	
	/**
	 * Same scan as getColumnNmForFieldName, returning the column itself or null.
	 */
	private CacheTableColumn getCacheTableColumnForFieldName(String fieldName) throws TransactException {
		
		Iterator<String> iterator = getCacheTableColumns().keySet().iterator();
		while (iterator.hasNext()) {
			String colName = iterator.next();
			CacheTableColumn ctc = getCacheTableColumn(colName);
			if (ctc.getFieldName().equals(fieldName)) {
				return ctc;
			}
		}
		return null;
	}

    

    /**
     * Builds an UPDATE for just the named fields: a placeholder for each setList field, a literal
     * null for each unsetList field, and a WHERE on the key columns. Example: setList {name},
     * unsetList {note} and key ID give " UPDATE T SET NAME = ? ,NOTE = null  WHERE ID=?", which
     * binds NAME at 1 and ID at 2.
     */
    public void modify(Connection c, TRow keyRow, HashMap<String, Object>setList, HashSet<String>unsetList) throws TransactException {
        initializeStatements();

        PreparedStatement ps = null;
        try {
            String sql = " UPDATE " + getTableName() + " SET ";
            String sep = "";

            if (setList != null) {
                Iterator<String> iterator = setList.keySet().iterator();
                while (iterator.hasNext()) {
                    String fieldNm = iterator.next();
                    String columnNm = getColumnNmForFieldName(fieldNm);
                    if (columnNm != null) {
                        CacheTableColumn ctc = getCacheTableColumn(columnNm);
                        sql += sep + ctc.getColumnName() + " = ? ";
                        sep = ",";
                    }
                    else {
                        System.err.println("column could not be found for fieldName: " + fieldNm);
                    }
                }
            }
            
            // Unset columns add no placeholder, so they shift no bind positions.
            if (unsetList != null) {
            Iterator<String> iterator = unsetList.iterator();
            while (iterator.hasNext()) {
                String fieldNm = iterator.next();
                String columnNm = getColumnNmForFieldName(fieldNm);
                if (columnNm != null) {
                    CacheTableColumn ctc = getCacheTableColumn(columnNm);
                    sql += sep + ctc.getColumnName() + " = null ";
                    sep = ",";
                }
                else {
                    System.err.println("column could not be found for fieldName: " + fieldNm);
                }
            }
            }

            // The WHERE list walks the key columns in map order, which is the order setPrimaryKey
            // binds them.
            sql += " WHERE ";
            String sep1 = "";
            for (Iterator<String> i = cacheTableColumns.keySet().iterator(); i.hasNext();) {
                CacheTableColumn column = cacheTableColumns.get(i.next());
                if (column.isPrimaryKey()) {
                	sql += sep1 + column.getColumnName() + "=?";
                	sep1 = " AND ";
                }
            }

            // Prints the statement built here to stderr before it is prepared.
            System.err.println(sql);
            
            int pos = 1;
            ps = c.prepareStatement(sql);
            
            // Walks setList again in the same iteration order as the text loop, since the map is
            // not changed between them, so the values land on their placeholders in order.
            if (setList != null) {
            Iterator<String> iterator = setList.keySet().iterator();
            while (iterator.hasNext()) {
                String fieldNm = iterator.next();
                String columnNm = getColumnNmForFieldName(fieldNm);
                if (columnNm != null) {
                	CacheTableColumn ctc = getCacheTableColumn(columnNm);
                	if (getCacheTableColumns().containsKey(columnNm)) {
                		Object o = null;
                		 // Casts by the column's Java type name. A value of another class fails
                		 // with ClassCastException, which none of the catch clauses wrap.
                		 if ("Integer".equals(ctc.getJavaTypeName())) {
                             o = (Integer) setList.get(ctc.getFieldName());
                         } else if ("Long".equals(ctc.getJavaTypeName())) {
                             o = (Long) setList.get(ctc.getFieldName());
                         } else if ("Double".equals(ctc.getJavaTypeName())) {
                             o = (Double) setList.get(ctc.getFieldName());
                         } else if ("Boolean".equals(ctc.getJavaTypeName())) {
                             o = (Boolean) setList.get(ctc.getFieldName());
                         } else if ("java.util.Date".equals(ctc.getJavaTypeName())) {
                             o = (Date) setList.get(ctc.getFieldName());
                         } else {
                             o = (String) setList.get(ctc.getFieldName());
                         }
                		 // The value overload of setStatement binds the field value itself, not a
                		 // row.
                		 ctc.setStatement(ps, pos, o);
                		 pos++;
                    }
                    else {
                        throw new TransactException(14,
                                "Unknown Column");
                    }
                }
                else {
                    System.err.println("column could not be found for fieldName: " + fieldNm);
                }
            }
            }

            
            // Prints the table's fixed updateSQL, not the statement built in this method.
            System.err.println(updateSQL);
            

            // Key values come from keyRow and follow every set placeholder.
            pos = setPrimaryKey(ps, pos, keyRow);

            ps.executeUpdate();
        } catch (SQLException ex) {
            throw new TransactException(ex);
        } catch (SecurityException ex) {
            throw new TransactException(ex);
        } catch (IllegalArgumentException ex) {
            throw new TransactException(ex);
        } catch (NoSuchMethodException ex) {
            throw new TransactException(ex);
        } catch (IllegalAccessException ex) {
            throw new TransactException(ex);
        } catch (InvocationTargetException ex) {
            throw new TransactException(ex);
        } finally {
            if (ps != null) {
                try {
                    ps.close();
                } catch (SQLException ex) {
                }
            }
        }

    }

   /** 
    * turn on the identity insert functionality
    * 
    * @param c
    * @throws SQLException
    */
    public void identityInsertOn(Connection c) throws SQLException {
        // Runs identityInsertOnSQL, which holds text only after initializeStatements has found an
        // identity column. Errors propagate, and close errors are ignored.
        Statement s = null;
        try {
            s = c.createStatement();
            s.execute(identityInsertOnSQL);
        } finally {
            if (s != null) {
                try {
                    s.close();
                } catch (SQLException ex) {
                }
            }
        }
    }

    /**
    * turn off the identity insert functionality
    * 
    * @param c
    */
    public void identityInsertOff(Connection c) {
        // Unlike identityInsertOn, this prints and swallows errors, so the finally block in insert
        // can call it without replacing the exception already in flight.
        Statement s = null;
        try {
            s = c.createStatement();
            s.execute(identityInsertOffSQL);
        } catch (SQLException ix) {
            ix.printStackTrace();
        } finally {
            if (s != null) {
                try {
                    s.close();
                } catch (SQLException ex) {
                }
            }
        }
    }

    /**
     * insert row into table using prepared statement
     * 
     * @param c
     * @param newRow
     * @param identityInsert
     * @return the new row
     * @throws TransactException
     */
    public TRow insert(Connection c, TRow newRow, boolean identityInsert) throws TransactException {
        // Flow: optionally switch on identity insert, insert with the matching column list, then
        // either read back the generated identity or switch identity insert off again.
        initializeStatements();
        PreparedStatement ps = null;
        ResultSet r = null;
        try {
            // The switch is turned on only for tables that have an identity column, while the
            // statement choice below depends on the flag alone.
            if (identityColumn != null) {
                if (identityInsert) {
                    identityInsertOn(c);
                }
            }
            int pos = 1;
            if (identityInsert) {
                ps = c.prepareStatement(insertIdentitySQL);
            } else {
                ps = c.prepareStatement(insertSQL);
            }
            // withPrimaryKey is true, and identityInsert decides whether the identity column is
            // bound, which matches the insert text chosen above.
            pos = setColumns(ps, pos, newRow, true, identityInsert);

            ps.executeUpdate();
            // After a plain insert into an identity table, a separate SELECT @@IDENTITY fetches
            // the generated value and writes it into newRow's identity column.
            if (identityColumn != null) {
                if (!identityInsert) {
                    // Closes the insert statement before ps is reused, and nulls it so the finally
                    // block does not close a stale statement if preparing the select fails.
                    ps.close();
                    ps = null;
                    ps = c.prepareStatement(identitySelectSQL);
                    r = ps.executeQuery();
                    if (r.next()) {
                        identityColumn.getResult(newRow, r, 1);
                    }
                }
            }
            // On success the switch is turned off here and again in the finally block, which also
            // resets it when the insert fails.
            if (identityColumn != null) {
                if (identityInsert) {
                    identityInsertOff(c);
                }
            }

            return newRow;
        } catch (SQLException ex) {
            ex.printStackTrace();
            throw new TransactException("update failed", ex);
        } catch (SecurityException ex) {
            throw new TransactException("update failed", ex);
        } catch (IllegalArgumentException ex) {
            throw new TransactException("update failed", ex);
        } catch (NoSuchMethodException ex) {
            throw new TransactException("update failed", ex);
        } catch (IllegalAccessException ex) {
            throw new TransactException("update failed", ex);
        } catch (InvocationTargetException ex) {
            throw new TransactException("update failed", ex);
        } finally {
            if (identityColumn != null) {
                if (identityInsert) {
                    identityInsertOff(c);
                }
            }
            if (r != null) {
                try {
                    r.close();
                } catch (SQLException ex) {
                }
            }
            if (ps != null) {
                try {
                    ps.close();
                } catch (SQLException ex) {
                }
            }
        }
    }

    /**
     * delete row from table using prepared statement
     * 
     * @param c
     * @param oldRow
     * @return the old row
     * @throws TransactException
     */
    public TRow delete(Connection c, TRow oldRow) throws TransactException {

        // Deletes by the key values taken from oldRow and returns oldRow.
        initializeStatements();

        PreparedStatement ps = null;

        try {
            ps = c.prepareStatement(deleteSQL);
            int pos = 1;
            pos = setPrimaryKey(ps, pos, oldRow);

            ps.executeUpdate();
            return oldRow;
        } catch (SQLException ex) {
            throw new TransactException("delete failed", ex);
        } catch (SecurityException ex) {
            throw new TransactException("delete failed", ex);
        } catch (IllegalArgumentException ex) {
            throw new TransactException("delete failed", ex);
        } catch (NoSuchMethodException ex) {
            throw new TransactException("delete failed", ex);
        } catch (IllegalAccessException ex) {
            throw new TransactException("delete failed", ex);
        } catch (InvocationTargetException ex) {
            throw new TransactException("delete failed", ex);
        } finally {
            if (ps != null) {
                try {
                    ps.close();
                } catch (SQLException ex) {
                }
            }
        }
    }

    /**
     * read row from table using prepared statement
     * 
     * @param c
     * @param key
     * @param row
     * @return the row
     * @throws TransactException
     */
    public TRow read(Connection c, TRow key,TRow row) throws TransactException {
        // Binds the key columns of key, then fills the caller's row object from the first result
        // row; no row gives code 11.
        initializeStatements();
        PreparedStatement ps = null;
        ResultSet r = null;
        try {
            ps = c.prepareStatement(readSQL);
            int pos = 1;
            pos = setPrimaryKey(ps, pos, key);
            r = ps.executeQuery();
            if (r.next()) {
                // Only the first matching row is read; readSQL selects by the full primary key.
                getResult(row, r, 1);
            } else
                throw new TransactException(11, "not found");
            return row;
        } catch (SQLException ex) {
            throw new TransactException("read failed", ex);
        } catch (SecurityException ex) {
            throw new TransactException("read failed", ex);
        } catch (IllegalArgumentException ex) {
            throw new TransactException("read failed", ex);
        } catch (NoSuchMethodException ex) {
            throw new TransactException("read failed", ex);
        } catch (IllegalAccessException ex) {
            throw new TransactException("read failed", ex);
        } catch (InvocationTargetException ex) {
            throw new TransactException("read failed", ex);
        } finally {
            if (r != null) {
                try {
                    r.close();
                } catch (SQLException ex) {
                }
            }
            if (ps != null) {
                try {
                    ps.close();
                } catch (SQLException ex) {
                }
            }
        }
    }

    // cached using LinkedHashMap
    /**
     * update row in table cache
     * 
     * @param rows
     * @param newRow
     * @param oldRow
     * @return row
     * @throws TransactException
     */
    public TRow update(LinkedHashMap<String, TRow> rows, TRow newRow, TRow oldRow)
            throws TransactException {

        // Updates the cache only when oldRow's key is present, and returns null otherwise. newRow
        // is put under its own key, so if the keys differ the old entry stays.
        TRow row = rows.get(oldRow.getKey());
        if (row != null) {
            rows.put(newRow.getKey(), newRow);
            return newRow;
        }
        return null;
    }

    /**
     * insert row in table cache
     * 
     * @param rows
     * @param row
     * @return row
     * @throws TransactException
     */
    public TRow insert(LinkedHashMap<String, TRow> rows, TRow row) throws TransactException {
        // Put overwrites any row already stored under the same key.
        rows.put(row.getKey(), row);
        return row;
    }

    /**
     * delete row from table cache
     * 
     * @param rows
     * @param row
     * @return row
     * @throws TransactException
     */
    public TRow delete(LinkedHashMap<String, TRow> rows, TRow row) throws TransactException {

        // Removes by key and returns the row given, whether or not an entry existed.
        rows.remove(row.getKey());
        return row;
    }

    /**
     * read row from table cache
     * 
     * @param rows
     * @param key
     * @return row
     * @throws TransactException
     */
    public TRow read(LinkedHashMap<String, TRow> rows, TRow key) throws TransactException {
        // Returns a clone so caller edits cannot reach the cached row; an absent key gives null.
        TRow row = rows.get(key.getKey());
        if (row != null) {
            try {
                return (TRow) row.clone();
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
                throw new TransactException(e, row.getClass().getName());
            }
        }
        return null;
    }

    /**
     * 
     * @return the CREATE TABLE SQL statement
     */
    public String getCreateSQL() {
        return getCreateSQL(true);
    }

    /**
     * 
     * @param newLine
     * @return the CREATE TABLE SQL statement
     */
    public String getCreateSQL(boolean newLine) {
        // Builds column definitions, then a PRIMARY KEY clause naming the key columns in map
        // order. With newLine false and columns c1, c2 and key ID: "CREATE TABLE T ( c1, c2
        // PRIMARY KEY (ID))". With newLine true each part sits on its own indented line, and the
        // text ends with CR LF.
        StringBuffer buf = new StringBuffer();
        buf.append("CREATE TABLE " + getTableName() + " (");
        String pkList = "";
        String pkSep = "";
        // The first separator has no comma; it switches after the first column so commas fall only
        // between columns.
        String sep = newLine ? "\n    " : " ";
        for (Iterator<String> i = cacheTableColumns.keySet().iterator(); i.hasNext();) {
            CacheTableColumn column = cacheTableColumns.get(i.next());
            if (column.isPrimaryKey()) {
                pkList += pkSep + column.getColumnName();
                pkSep = ", ";
            }
            buf.append(sep + column.getCreateSQL());
            sep = newLine ? ",\n    " : ", ";
        }
        if (newLine) {
            buf.append("\n    PRIMARY KEY (" + pkList + ")");
            buf.append(")\r\n");
        } else {
            buf.append(" PRIMARY KEY (" + pkList + ")");
            buf.append(")");
        }
        return buf.toString();
    }

    /**
     * 
     * @return the cache table columns
     */
    public LinkedHashMap<String, CacheTableColumn> getCacheTableColumns() {
        // Returns the live map, so changes made through it alter later SQL generation if
        // initializeStatements has not run yet.
        return cacheTableColumns;
    }

    /**
     * 
     * @param columnName
     * @return the cache table column for a column name
     * @throws TransactException
     */
    public CacheTableColumn getCacheTableColumn(String columnName) throws TransactException {
        // Throws code 10 instead of returning null for an unknown column name.
        CacheTableColumn column = cacheTableColumns.get(columnName);
        if (column == null)
            throw new TransactException(10, "Metadata: "
                    + tableName + " does not contain column " + columnName);
        return column;
    }

    /**
     * 
     * @return the foreign keys
     */
    public LinkedHashMap<String, CacheForeignKey> getForeignKeys() {
        return foreignKeys;
    }

    /**
     * 
     * @return the table indices
     */
    public LinkedHashMap<String, CacheTableIndex> getIndices() {
        return indices;
    }

    /**
     * populate table cache
     * 
     * @param rows
     * @param c
     * @param clientId
     * @throws TransactException
     */
    public void populate(LinkedHashMap<String, TRow> rows, Connection c, Integer clientId)
            throws TransactException {
        // Adds every row of the table to rows; entries already in the map stay, and a row whose
        // key is already present overwrites it. Does nothing when the table is not cached.
        if (cached) {
            initializeStatements();
            PreparedStatement ps = null;
            ResultSet r = null;
            try {
                ps = c.prepareStatement(populateSQL);
                // A table with a client id column loads only that client's rows, and a null
                // clientId is refused with code 12.
                if (clientIdColumn != null) {
                    if (clientId == null)
                        throw new TransactException(12,
                                "Cannot populate with clientId=null");
                    ps.setInt(1, clientId);
                }
                r = ps.executeQuery();
                // Fetch size is a driver hint for later fetches of this result set.
                r.setFetchSize(2000);
                // Resolved once per call; each result row gets a new instance created through the
                // no-argument constructor.
                Class<?> cls = Class.forName(rowClassName);
                while (r.next()) {
                    Object o = cls.newInstance();
                    // Instances that are not TRow are skipped silently, so that row is not cached.
                    if (o instanceof TRow) {
                        TRow row = (TRow) o;
                        getResult(row, r, 1);
                        rows.put(row.getKey(), row);
                    }
                }
            } catch (SQLException ex) {
                throw new TransactException("populate failed > " + tableName, ex);
            } catch (SecurityException ex) {
                throw new TransactException("populate failed", ex);
            } catch (IllegalArgumentException ex) {
                throw new TransactException("populate failed", ex);
            } catch (NoSuchMethodException ex) {
                throw new TransactException("populate failed", ex);
            } catch (IllegalAccessException ex) {
                throw new TransactException("populate failed", ex);
            } catch (InvocationTargetException ex) {
                throw new TransactException("populate failed", ex);
            } catch (ClassNotFoundException ex) {
                throw new TransactException("populate failed", ex);
            } catch (InstantiationException ex) {
                throw new TransactException(ex);
            } finally {
                if (r != null) {
                    try {
                        r.close();
                    } catch (SQLException ex) {
                    }
                }
                if (ps != null) {
                    try {
                        ps.close();
                    } catch (SQLException ex) {
                    }
                }
            }
        }
    }

    /**
     * 
     * @return the populate SQL statement
     * @throws TransactException
     */
    public String getPopulateSQL() throws TransactException {
        // Builds the statements first, since populateSQL is null until then.
        initializeStatements();
        return populateSQL;
    }

    /**
     * 
     * @return the column for the client ID
     */
    public CacheTableColumn getClientIdColumn() {
        return clientIdColumn;
    }

    /**
     * 
     * @param type
     * @param name
     * @param value
     */
    public void addConstant(String type, String name, String value) {
        // Constants are keyed by name, so a repeated name replaces the earlier one.
        CacheTableConstant constant = new CacheTableConstant();
        constant.setName(name);
        constant.setType(type);
        constant.setValue(value);
        constants.put(constant.getName(), constant);
    }

    /**
     * 
     * @return the hash table of constants for a table
     */
    public LinkedHashMap<String, CacheTableConstant> getConstants() {
        return constants;
    }

    /**
     * 
     * @param source
     * @param target
     */
    public void copyTo(TRow source, TRow target) {
        // Copies every column value from source to target through the column accessors.
        for (Iterator<String> i = getCacheTableColumns().keySet().iterator(); i.hasNext();) {
            CacheTableColumn ctc = getCacheTableColumns().get(i.next());
            try {
                // Each column's failure is printed and skipped, so the copy goes on and target may
                // end up only partly copied.
                ctc.setValue(target, ctc.getValue(source));
            } catch (SecurityException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (TransactException e) {
                e.printStackTrace();
            }
        }
    }

    public String getReplication() {
        return replication;
    }

    public void setReplication(String replication) {
        this.replication = replication;
    }

    /**
     * 
     * @return the table name
     */
    @Override
    public String toString() {
        // Concatenating with "" yields the text "null" when the table name is null, instead of
        // throwing.
        return "" + getTableName();
    }
    
    /**
     * Builds a filter from the lowest level up to produce a where clause for a search filter
     * @param filter - A filter definition containing elements and sub filters to build a where clause
     * @return the where clause
     */
	public String getFilterWhereSql(FilterDefinition filter) throws TransactException
	{
		// Builds WHERE text from a binary filter tree. The left side is elem1, or nested filter1
		// when elem1 is null. A right side is appended only for AND or OR, compared without case.
		// Nested filters are wrapped in parentheses. Example: AGE GT, then AND with a nested NAME
		// LIKE, gives "AGE >  ?  AND  ( NAME LIKE  ?  ) ". A filter with no left side gives "".
		String whereSql = "";
	
		if (filter.getFilterElem1() != null || filter.getFilter1() != null)
		{
			
			if (filter.getFilterElem1() != null)
			{
				whereSql += filterElemToSql(filter.getFilterElem1());
			}
			else if (filter.getFilter1() != null)
			{
				whereSql += " ( ";
				whereSql += getFilterWhereSql(filter.getFilter1());
				whereSql += " ) ";
			}

			// This condition must stay identical to the one in setFilterWhereParams, or
			// placeholders and bound values fall out of step.
			if (filter.getFilterOperation() != null && (filter.getFilterElem2() != null || filter.getFilter2() != null) && (FilterDefinition.FILTER_OPERATION_AND.equalsIgnoreCase(filter.getFilterOperation()) || FilterDefinition.FILTER_OPERATION_OR.equalsIgnoreCase(filter.getFilterOperation())))
			{
				// The operation text is written as the caller gave it, so "and" stays lower case.
				whereSql += " " + filter.getFilterOperation() + " ";
				
				if (filter.getFilterElem2() != null)
				{
					whereSql += filterElemToSql(filter.getFilterElem2());
				}
				else if (filter.getFilter2() != null)
				{
					whereSql += " ( ";
					whereSql += getFilterWhereSql(filter.getFilter2());
					whereSql += " ) ";
				}
			}
		}
		
		return whereSql;
	}

	/**
	 * Builds the filter portion of the where clause
	 * @param filterElem - A definition of a single comparison filter
	 * @return the SQL for the filter element
	 */
	private String filterElemToSql(FilterElement filterElem) throws TransactException
	{
		// An IN element places its values inline as literals and adds no placeholder. Every other
		// operation adds one " ? " for setFilterElemWhereParams to bind. A null operation, or IN
		// with a null list, gives "".
		String sql = "";
		
		if (filterElem.getFilterOperation() != null)
		{
			if (FilterElement.FITLER_ELEMENT_IN.equalsIgnoreCase(filterElem.getFilterOperation()) && filterElem.getListValues() != null)
			{
                // The column is looked up by field name so each literal can be formatted for the
                // column's Java type.
                CacheTableColumn ctc = getCacheTableColumnForFieldName(filterElem.getFieldNm());
				
				sql += ctc.getColumnName() + " IN (";
				
				String sep = "";
				
				// Example: an Integer column with values [1, 2] gives "ID IN (1,2 ) ".
				for (Object o : filterElem.getListValues())
				{
	                if ("Integer".equals(ctc.getJavaTypeName())) {
	                	sql += sep + (Integer)o;
	                } else if ("Long".equals(ctc.getJavaTypeName())) {
	                	sql += sep + (Long)o;
	                } else if ("Double".equals(ctc.getJavaTypeName())) {
	                	sql += sep + (Double)o;
	                } else if ("Boolean".equals(ctc.getJavaTypeName())) {
	                	// Booleans are written as 1 or 0.
	                	sql += sep + ((Boolean)o ? "1" : "0");
	                } else if ("java.util.Date".equals(ctc.getJavaTypeName())) {
	                	// as ISO 8601 text in the JVM's zone, as setTimestamp binds a date
	                	sql += sep + "'" + new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS").format((Date)o) + "'";
	                } else {
	                	// Strings and all other types are quoted, with embedded quotes doubled by
	                	// escapeSqlLiteral.
	                	sql += sep + "'" + escapeSqlLiteral((String)o) + "'";
	                }

	                sep = ",";
				}
			
				sql += " ) ";
			}
			else if(!FilterElement.FITLER_ELEMENT_IN.equalsIgnoreCase(filterElem.getFilterOperation()))
			{
				// Operators map one to one: EGT >=, GT >, LT <, ELT <=, EQ =, NEQ !=, LIKE LIKE.
				String columnNm = getColumnNmForFieldName(filterElem.getFieldNm());
				
				sql += columnNm;
				
				if (FilterElement.FITLER_ELEMENT_EGT.equalsIgnoreCase(filterElem.getFilterOperation()))
				{
					sql += " >= ";
				}
				else if (FilterElement.FITLER_ELEMENT_GT.equalsIgnoreCase(filterElem.getFilterOperation()))
				{
					sql += " > ";
				}
				else if (FilterElement.FITLER_ELEMENT_LT.equalsIgnoreCase(filterElem.getFilterOperation()))
				{
					sql += " < ";
				}
				else if (FilterElement.FITLER_ELEMENT_ELT.equalsIgnoreCase(filterElem.getFilterOperation()))
				{
					sql += " <= ";
				}
				else if (FilterElement.FITLER_ELEMENT_EQ.equalsIgnoreCase(filterElem.getFilterOperation()))
				{
					sql += " = ";
				}
				else if (FilterElement.FITLER_ELEMENT_NEQ.equalsIgnoreCase(filterElem.getFilterOperation()))
				{
					sql += " != ";
				}
				else if (FilterElement.FITLER_ELEMENT_LIKE.equalsIgnoreCase(filterElem.getFilterOperation()))
				{
					sql += " LIKE ";
				}
				
				// A null value gets its placeholder too, as the binder takes an index for it.
				sql += " ? ";
			}
		}
		
		return sql;
	}

	/**
	 * This function sets the params on the prepared statement for the filter
	 * @param ps
	 * @param pos the index position to that params are started to be set
	 * @param filter
	 * @return the next parameter position
	 * @throws SQLException
	 * @throws TransactException
	 */
	public int setFilterWhereParams(PreparedStatement ps, int pos, FilterDefinition filter) throws SQLException, TransactException
	{
		// Walks the tree in the same order as getFilterWhereSql and advances pos once per
		// placeholder, then returns the next free position. Example: starting at 1 with two non-IN
		// elements, it binds 1 and 2 and returns 3.
		if (filter.getFilterElem1() != null || filter.getFilter1() != null)
		{
			if (filter.getFilterElem1() != null)
			{
				//Set the filter element and increment the pos
				pos = setFilterElemWhereParams(ps, pos, filter.getFilterElem1());
			}
			else if (filter.getFilter1() != null)
			{
				//Set the fileter and increment the pos by the params set in the sub filter.
				pos = setFilterWhereParams(ps, pos, filter.getFilter1());
			}

			// Must match the condition in getFilterWhereSql, so a right side is bound only when
			// its text was emitted.
			if (filter.getFilterOperation() != null && (filter.getFilterElem2() != null || filter.getFilter2() != null) && (FilterDefinition.FILTER_OPERATION_AND.equalsIgnoreCase(filter.getFilterOperation()) || FilterDefinition.FILTER_OPERATION_OR.equalsIgnoreCase(filter.getFilterOperation())))
			{
				if (filter.getFilterElem2() != null)
				{
					//Set the filter element and increment the pos
					pos = setFilterElemWhereParams(ps, pos, filter.getFilterElem2());
				}
				else if (filter.getFilter2() != null)
				{
					//Set the fileter and increment the pos by the params set in the sub filter.
					pos = setFilterWhereParams(ps, pos, filter.getFilter2());
				}
			}
		}
		
		return pos;
	}
	
	/**
	 * This function sets a filter element with field name value and operation on the statement were the operation is great than, less than, etc.
	 * @param ps
	 * @param pos
	 * @param filterElem
	 * @return the next parameter position
	 * @throws SQLException
	 * @throws TransactException
	 */
	private int setFilterElemWhereParams(PreparedStatement ps, int pos, FilterElement filterElem) throws SQLException, TransactException
	{
		// Binds nothing for IN or a null operation, which matches filterElemToSql emitting no
		// placeholder for them.
		if (filterElem.getFilterOperation() != null && !FilterElement.FITLER_ELEMENT_IN.equalsIgnoreCase(filterElem.getFilterOperation()))
		{
			CacheTableColumn ctc = getCacheTableColumnForFieldName(filterElem.getFieldNm());
			Object o = null;
			
			// LIKE binds the value as a string whatever the column's type.
			if (FilterElement.FITLER_ELEMENT_LIKE.equalsIgnoreCase(filterElem.getFilterOperation())) {
				ps.setString(pos, (String) filterElem.getValue());
			}
			else {
				try {
					// Numbers are converted through Number, so an Integer filter value suits a
					// Long column and 5.7 on an Integer column binds 5.
					if ("Integer".equals(ctc.getJavaTypeName())) {
		                o = ((Number)filterElem.getValue()).intValue();
		            } else if ("Long".equals(ctc.getJavaTypeName())) {
		                o = ((Number)filterElem.getValue()).longValue();
		            } else if ("Double".equals(ctc.getJavaTypeName())) {
		                o = ((Number)filterElem.getValue()).doubleValue();
		            } else if ("Boolean".equals(ctc.getJavaTypeName())) {
		                o = (Boolean) filterElem.getValue();
		            } else if ("java.util.Date".equals(ctc.getJavaTypeName())) {
		                o = (Date) filterElem.getValue();
		            } else {
		                o = (String) filterElem.getValue();
		            }
					
					ctc.setStatement(ps, pos, o);
				}
				catch (Exception e) {
					// Any conversion or binding failure, including a value of the wrong class, is
					// wrapped with code 14.
					throw new TransactException(14, e);
				}
			}
			
			// Advances even when the value is null, since filterElemToSql emitted a placeholder
			// for it as well.
			pos++;
		}
		
		return pos;
	}
}
