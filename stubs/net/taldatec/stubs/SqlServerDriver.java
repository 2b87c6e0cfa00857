package net.taldatec.stubs;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.Properties;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for a SQL Server JDBC driver, for the tests and the example; SQL Server itself can't be
 * had here. It takes jdbc:sqlserver://localhost;databaseName=NAME and opens the in-memory H2
 * database NAME in MODE=MSSQLServer, kept while the JVM runs. H2 lacks some of the SQL Server
 * syntax that CacheTable sends, so the connection and its statements rewrite it: SET
 * IDENTITY_INSERT ... ON|OFF becomes a no-op (H2 keeps explicit identity values as they are),
 * SELECT @@IDENTITY becomes SELECT SCOPE_IDENTITY(), and the comma that SQL Server lets CREATE
 * TABLE leave out before PRIMARY KEY (...) after a column is put in. All else passes through
 * unchanged.
 */
public class SqlServerDriver implements Driver
{
	private static final String PREFIX = "jdbc:sqlserver://";
	private static final Pattern DATABASE_NAME = Pattern.compile("(?i);databaseName=([^;]+)");
	private static final Pattern IDENTITY_INSERT = Pattern.compile("(?i)SET\\s+IDENTITY_INSERT\\s+(\\S+)\\s+(ON|OFF)");
	private static final Pattern IDENTITY = Pattern.compile("(?i)@@IDENTITY");
	private static final Pattern TABLE_PRIMARY_KEY = Pattern.compile("(?i)\\bNULL(\\s+PRIMARY\\s+KEY\\s*\\()");

	private final Driver h2 = new org.h2.Driver();

	static
	{
		try
		{
			DriverManager.registerDriver(new SqlServerDriver());
		} catch (SQLException ex)
		{
			throw new ExceptionInInitializerError(ex);
		}
	}

	public boolean acceptsURL(String url)
	{
		return url != null && url.startsWith(PREFIX);
	}

	public Connection connect(String url, Properties info) throws SQLException
	{
		if (!acceptsURL(url))
			return null;
		Matcher m = DATABASE_NAME.matcher(url);
		String name = m.find() ? m.group(1) : "master";
		Connection connection = h2.connect("jdbc:h2:mem:" + name + ";MODE=MSSQLServer;DB_CLOSE_DELAY=-1", info);
		return (Connection) wrap(connection, Connection.class);
	}

	/**
	 * the SQL as H2 takes it; the no-op only sets a session variable that nothing reads
	 */
	static String translate(String sql)
	{
		sql = IDENTITY_INSERT.matcher(sql).replaceAll("SET @IDENTITY_INSERT = '$1 $2'");
		sql = TABLE_PRIMARY_KEY.matcher(sql).replaceAll("NULL,$1");
		return IDENTITY.matcher(sql).replaceAll("SCOPE_IDENTITY()");
	}

	/**
	 * passes each call on to target with a leading SQL argument translated, and wraps the
	 * statements that createStatement returns the same way
	 */
	private static Object wrap(Object target, Class<?> type)
	{
		return Proxy.newProxyInstance(SqlServerDriver.class.getClassLoader(), new Class<?>[] { type }, (proxy, method, args) -> {
			if (args != null && args.length > 0 && args[0] instanceof String)
				args[0] = translate((String) args[0]);
			try
			{
				Object result = method.invoke(target, args);
				return "createStatement".equals(method.getName()) ? wrap(result, Statement.class) : result;
			} catch (InvocationTargetException ex)
			{
				throw ex.getCause();
			}
		});
	}

	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info)
	{
		return new DriverPropertyInfo[0];
	}

	public int getMajorVersion()
	{
		return 1;
	}

	public int getMinorVersion()
	{
		return 0;
	}

	public boolean jdbcCompliant()
	{
		return false;
	}

	public Logger getParentLogger() throws SQLFeatureNotSupportedException
	{
		throw new SQLFeatureNotSupportedException();
	}
}
