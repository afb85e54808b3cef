/*
 * Plain holder pairing a public suffix string with an operation string; both start as null and
 * toString prints them quoted.
 */
package com.bratavio.urlcategory;

//Holds a public suffix and its operation
public class SuffixBean {

		private String publicSuffix;
		/**
		 * Kept as a free string; nothing here limits its values.
		 */
		private String op;

		public String getPublicSuffix() {
			return publicSuffix;
		}

		public void setPublicSuffix(String publicSuffix) {
			this.publicSuffix = publicSuffix;
		}

		public String getOp() {
			return op;
		}

		public void setOp(String op) {
			this.op = op;
		}

		@Override
		public String toString() {
			return "SuffixBean{" +
					"publicSuffix='" + publicSuffix + '\'' +
					", op='" + op + '\'' +
					'}';
		}


}
