package com.bratavio.lib.common.util;

/**
 * The shared string checks under this package's name; see com.bratavio.lib.util.text.StringUtils.
 */
public class StringUtils extends com.bratavio.lib.util.text.StringUtils {
}
