package com.bratavio.platform.movetosdcard.backend;

import com.bratavio.lib.file.StorageFile;

import java.util.Comparator;

class ApplicationSizeComparator implements Comparator {

		final MoveAppsFinder controller;
		ApplicationSizeComparator(MoveAppsFinder controller){
			this.controller = controller;
		}
		
		@Override
		public int compare(Object lhs, Object rhs) {

			return compareSizes((ApplicationInformation) lhs,
					(ApplicationInformation) rhs);
		}

		/**
		 * Larger dataSize sorts first: lhs 500, rhs 200 gives a negative result, so lhs comes
		 * first. An app whose source path exists sorts before one whose path is missing. Throws if
		 * neither path exists.
		 */
		public int compareSizes(ApplicationInformation lhs,
				ApplicationInformation rhs) {

			int returnValue = 0;
			StorageFile lhsFile = new StorageFile(lhs.sourceDir);
			StorageFile rhsFile = new StorageFile(rhs.sourceDir);
			if (lhsFile.exists() && rhsFile.exists()) {
				returnValue = Long.compare(rhs.dataSize, lhs.dataSize);
			} else if (!lhsFile.exists() && rhsFile.exists()) {
				returnValue = 1;
			} 
			else if (lhsFile.exists() && !rhsFile.exists()) {
				returnValue = -1;
			} else {
				throw new RuntimeException(
						"Both application source directories don't exist");
			}

			return returnValue;
		}

	}
