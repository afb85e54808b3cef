package com.bratavio.lib.utils.text;

/**
 * The shared string checks under this name; see com.bratavio.lib.util.text.StringUtils.
 */
public class TextHelper extends com.bratavio.lib.util.text.StringUtils {
}
