/*
 * Null-tolerant helpers. coalesce picks the first non-null of two values. The equals overloads and
 * isTrue compare or test wrapper values where null is a legal input, and isEmptyOrNull checks for
 * absent values. max picks the later of two dates. The parse methods read one JDBC column and map
 * SQL NULL to Java null, and quoteString escapes markup-sensitive characters as character
 * entities. The methods are static and keep no state; the only one that calls another is max,
 * which uses coalesce.
 */
package net.taldatec.util;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;

public class Utils
{
	/**
	 * Returns s unless it is null, else t, which may itself be null; every coalesce overload below
	 * works the same way.
	 */
	public static String coalesce(String s,String t)
	{
		return s==null ? t:s;
	}
	
	public static Integer coalesce(Integer s,Integer t)
	{
		return s==null ? t:s;
	}

	public static Long coalesce(Long s,Long t)
	{
		return s==null ? t:s;
	}
	
	public static Double coalesce(Double s,Double t)
	{
		return s==null ? t:s;
	}

	public static Boolean coalesce(Boolean s,Boolean t)
	{
		return s==null ? t:s;
	}

	public static Date coalesce(Date s,Date t)
	{
		return s==null ? t:s;
	}
        
        /**
         * Two nulls are equal and one null is unequal; otherwise the wrapper's equals decides, so
         * equals(null, null) is true and equals(1, null) is false. Every equals overload here
         * follows this shape.
         */
        public static boolean equals(Integer s,Integer t)
	{
            if(s == null)
            {
                if(t == null)
                {
                    return true;
                }else
                {
                    return false;
                }
                
            }else
            {
                if(t == null)
                {
                    return false;
                }else
                {
                    return s.equals(t);
                }
            }
	}            
        
        public static boolean equals(Boolean s,Boolean t)
	{
            if(s == null)
            {
                if(t == null)
                {
                    return true;
                }else
                {
                    return false;
                }
                
            }else
            {
                if(t == null)
                {
                    return false;
                }else
                {
                    return s.equals(t);
                }
            }
	}

        
        public static boolean equals(String s,String t)
        {
            if(s == null)
            {
                if(t == null)
                {
                    return true;
                }else
                {
                    return false;
                }
                
            }else
            {
                if(t == null)
                {
                    return false;
                }else
                {
                    return s.equals(t);
                }
            }
	}
            
        /**
         * Null counts as false.
         */
        public static boolean isTrue(Boolean b)
        {
            return b == null ? false : b.booleanValue();
        }

        public static boolean equals(Long s, Long t) 
        {
            if(s == null)
            {
                if(t == null)
                {
                    return true;
                }else
                {
                    return false;
                }
                
            }else
            {
                if(t == null)
                {
                    return false;
                }else
                {
                    return s.equals(t);
                }
            }
        }

        
        public static boolean equals(Date s, Date t) 
        {
            if(s == null)
            {
                if(t == null)
                {
                    return true;
                }else
                {
                    return false;
                }
                
            }else
            {
                if(t == null)
                {
                    return false;
                }else
                {
                    return s.equals(t);
                }
            }
        }

        /**
         * Double.equals compares bit patterns, so two NaNs are equal here while 0.0 and -0.0 are
         * not.
         */
        public static boolean equals(Double s, Double t) 
        {
            if(s == null)
            {
                if(t == null)
                {
                    return true;
                }else
                {
                    return false;
                }
                
            }else
            {
                if(t == null)
                {
                    return false;
                }else
                {
                    return s.equals(t);
                }
            }
        }
        
        /**
         * Only null counts as empty; zero does not.
         */
        public static boolean isEmptyOrNull(Integer s)
        {
            if(s == null)
            {
                return true;
            }else
            {
                return false;
            }
            
        }

        public static boolean isEmptyOrNull(Double s)
        {
            if(s == null)
            {
                return true;
            }else
            {
                return false;
            }
            
        }        
        
        /**
         * Null, empty and whitespace-only strings count as empty, since trim strips characters up
         * to U+0020, so " \t" gives true.
         */
        public static boolean isEmptyOrNull(String s)
        {
            if(s == null)
            {
                return true;
            }else
            {
                if(s.trim().isEmpty())
                {
                    return true;
                }else
                {
                    return false;
                }
            }
            
        }
        
        /**
         * Returns the later date, ignoring a null. When exactly one argument is null, the two
         * coalesce calls set both locals to the non-null one. When both are null, both locals stay
         * null and null is returned. On a tie, date2 (that is, t) is returned.
         */
        public static Date max(Date s, Date t) 
        {
            Date date1 = coalesce(s, t);
            Date date2 = coalesce(t, s);
            if(date1 == null)
            {
                return date2;
            }else
            {
                if(date2 == null)
                {
                    return date1;
                }else
                {
                    if(date1.after(date2))
                    {
                        return date1;
                    }else
                    {
                        return date2;
                    }
                }
            }
        }
        
        /**
         * The index is the JDBC 1-based column index; a null ResultSet gives null, and getString
         * already returns null for SQL NULL.
         */
        public static String parseString(ResultSet rs,int index) throws SQLException
        {
            if(rs != null)
            {
                return rs.getString(index);
            }
            return null;
        }

        /**
         * wasNull reports on the last column read, so it must be checked right after the get. The
         * Timestamp is turned into a plain Date through its millisecond value, so finer precision
         * is dropped.
         */
        public static Date parseDate(ResultSet rs,int index) throws SQLException
        {
            if(rs != null)
            {
                Timestamp ts = rs.getTimestamp(index);
                if(!rs.wasNull())
                {
                    return new Date(ts.getTime());
                }
            }
            return null;
        }

       /**
        * getInt returns 0 for SQL NULL, so wasNull is what tells a stored 0 apart from a missing
        * value; the Long, Float and Double readers below work the same way.
        */
       public static Integer parseInteger(ResultSet rs,int index) throws SQLException
        {
            if(rs != null)
            {
                int i = rs.getInt(index);
                if(!rs.wasNull())
                {
                    return i;
                }
            }
            return null;
        }

       public static Long parseLong(ResultSet rs,int index) throws SQLException
        {
            if(rs != null)
            {
                long i = rs.getLong(index);
                if(!rs.wasNull())
                {
                    return i;
                }
            }
            return null;
        }
       
       public static Float parseFloat(ResultSet rs,int index) throws SQLException
        {
            if(rs != null)
            {
                float i = rs.getFloat(index);
                if(!rs.wasNull())
                {
                    return i;
                }
            }
            return null;
        }       
       public static Double parseDouble(ResultSet rs,int index) throws SQLException
        {
            if(rs != null)
            {
                double i = rs.getDouble(index);
                if(!rs.wasNull())
                {
                    return i;
                }
            }
            return null;
        }      
	
	/**
	 * Replaces &, <, >, both quote characters, CR and LF with character entities, e.g. "x&y"
	 * becomes "x&amp;y"; null gives null.
	 */
	public static String quoteString(String s)
	{
		if(s == null)
		{
			return null;
		}

		// Created only on the first replacement, so text that needs no escaping is never copied.
		StringBuffer result = null;
		int max = s.length();
		// This is how far the buffer has grown beyond s, because i indexes s. For "a<b", the "<"
		// becomes "&lt;", delta becomes 3, and the "b" at i = 2 sits at buffer index 5.
		int delta = 0;
		for (int i = 0; i < max; i += 1)
		{
			char c = s.charAt(i);
			String replacement = null;
			if (c == '&')
			{
				replacement = "&amp;";
			}else if (c == '<')
			{
				replacement = "&lt;";
			}else if (c == '\r')
			{
				replacement = "&#13;";
			}else if (c == '\n')
			{
				replacement = "&#10;";
			}else if (c == '>')
			{
				replacement = "&gt;";
			}else if (c == '"')
			{
				replacement = "&quot;";
			}else if (c == '\'')
			{
				replacement = "&apos;";
			}
			if (replacement != null)
			{
				
				if (result == null)
				{
					result = new StringBuffer(s);
				}
				// Replaces the single source char at its shifted position; after "&amp;", delta
				// grows by 4.
				result.replace(i+delta, i+delta+1, replacement);
				delta += (replacement.length()-1);
			}
		}
		if (result == null)
		{
			// No character needed escaping, so the same instance is returned.
			return s;
		}

		return result.toString();
	}
}
