/*
 * Builds a parameterized WHERE fragment, so ("a","b") gives "a=? AND b=?". No columns returns
 * null.
 */
package com.bratavio.java.asset;

public class SqlUtils
{
  public static final String buildWhereClause(String... columns)
  {
    String str = null;
    int i = columns.length;
    if (i > 0)
    {
      // 32 characters per column is only an initial capacity; the buffer grows when needed.
      StringBuffer buffer = new StringBuffer(i * 32);
      buffer.append(columns[0]);
      buffer.append("=?");
      for (int j = 1; j < i; j++)
      {
        String column = columns[j];
        buffer.append(" AND ");
        buffer.append(column);
        buffer.append("=?");
      }
      str = buffer.toString();
    }
    return str;
  }
}
