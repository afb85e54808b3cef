package com.bratavio.lib.common.text;

/**
 * The shared string checks under this name; see com.bratavio.lib.util.text.StringUtils.
 */
public class StringHelper extends com.bratavio.lib.util.text.StringUtils {
}
