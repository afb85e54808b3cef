/*
 * Checked exception whose toString reports only that the current path is null.
 */
package com.bratavio.java.asset;

public class PathNullException extends Exception
{
  @Override
  public String toString()
  {
    return "Current path is null.";
  }
}
