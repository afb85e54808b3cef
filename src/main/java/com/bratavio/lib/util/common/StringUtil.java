package com.bratavio.lib.util.common;

/**
 * The shared string checks under this name; see com.bratavio.lib.util.text.StringUtils.
 */
public class StringUtil extends com.bratavio.lib.util.text.StringUtils {
}
