package com.bratavio.lib.apps.text;

/**
 * The shared string checks under this package's name; see com.bratavio.lib.util.text.StringUtils.
 */
public class StringUtils extends com.bratavio.lib.util.text.StringUtils {
}
