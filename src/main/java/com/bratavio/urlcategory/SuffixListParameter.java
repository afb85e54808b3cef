/*
 * Pairs a last-modified timestamp with a list of SuffixBean entries; the setter stores the
 * caller's list reference and the getter returns that same list, so changes made through either
 * are shared.
 */
package com.bratavio.urlcategory;

import java.util.ArrayList;

public class SuffixListParameter {
	private long suffixListLastModified;
	private ArrayList<SuffixBean> suffixList;

	public long getSuffixListLastModified() {
		return suffixListLastModified;
	}

	public void setSuffixListLastModified(long suffixListLastModified) {
		this.suffixListLastModified = suffixListLastModified;
	}

	public ArrayList<SuffixBean> getSuffixList() {
		return suffixList;
	}

	public void setSuffixList(ArrayList<SuffixBean> suffixList) {
		this.suffixList = suffixList;
	}

	@Override
	public String toString() {
		return "SuffixListParameter [m_suffixListLMT=" + suffixListLastModified
				+ ", m_suffixList=" + suffixList + "]";
	}

}
