package com.bratavio.fileio;

import java.io.Serializable;

/**
 * A record that FileIO writes and reads with object streams (WriteObject/ReadObject).
 */
public interface QHSerializable extends Serializable {
}
