package com.bratavio.websec;

/**
 * Outcome of a list search inside WSWebSec: whether the entry was found and what it carries (the
 * threat name for browsing protection).
 */
class Result {
	boolean m_bRet;
	Object m_object;
}
