package com.bratavio.lib.util.text;

/**
 * The shared string checks under this name; see com.bratavio.lib.util.text.StringUtils.
 */
public class StringHelper extends StringUtils {
}
