/*
 * Keeps a set of engine settings (registration flag, last-modified timestamps, cache size, thread
 * and refresh counts, and similar values) in one process-wide object backed by a file in the app's
 * private data directory. The first getInstance builds the object, and its constructor reads and
 * decodes the file; if that fails, it falls back to defaults and writes them straight back. The
 * setters change memory only, so callers must call save to persist their changes. The file holds a
 * JSON object whose characters are each bit-rotated by three places, and decrypt exactly undoes
 * encrypt. deleteConfig removes the file and drops the singleton, so the next getInstance starts
 * again from defaults.
 */
package com.bratavio.urlcategory;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import com.bratavio.lib.logging.LogHelper;

public class BlockedUrlStore {
	
	/**
	 * Shared singleton. It is null until the first getInstance and again after releaseInstance or
	 * deleteConfig.
	 */
	private static BlockedUrlStore instance = null;	
	/**
	 * Set by each constructor call and used by readConfig, writeConfig and deleteConfig to build
	 * the file path, so none of them can run before an instance exists.
	 */
	private static String configDir;
	private static final String FILE_NAME = "ucengdet.dat";
	/**
	 * Persisted under the key "isRegistered". resetToDefaults clears it only when its argument is
	 * false.
	 */
	private boolean registered;
	private long cacheLastModifiedTime;
	private long clientHierarchyLastModifiedTime;
	private long categoryListLastModifiedTime;
	private int cacheSize;
	private int categorizationThreadCount;
	private int domainRefreshCount;
	private boolean reportMaliciousCategory;
	private int hierarchyRefreshCount;
	private int subDomainCount;
	private int sleepMode;
	/**
	 * Persisted under the key "CRinterval", whose casing differs from the field name. Any reader
	 * of the file must use that exact key.
	 */
	private int crInterval;
	
	/**
	 * Lazily creates the instance on first use. Creating it reads the config file, so the first
	 * call does disk I/O and needs UrlCategoryConfig's context.
	 */
	public static BlockedUrlStore getInstance() {
		LogHelper.log("WEBURLCATLIB", 1,
				"UCEngineStatus :  Entry. getInstance");
		if (instance == null) {
			LogHelper.log("WEBURLCATLIB", 1,
					"UCEngineStatus : Creating instance of UCEngineStatus.");
			instance = new BlockedUrlStore();
		}
		LogHelper.log("WEBURLCATLIB", 1,
				"UCEngineStatus :  Exit. getInstance");
		return instance;
	}

	/**
	 * Drops only the static reference. Callers that still hold the old object keep using it, while
	 * the next getInstance builds a new one from whatever is on disk.
	 */
	void releaseInstance() {
		LogHelper.log("WEBURLCATLIB", 1,
				"UCEngineStatus : Entry. deInitOfUcEngineStatus");

		if (null != instance) {
			LogHelper.log("WEBURLCATLIB", 1,
					"UCEngineStatus : m_ucEngineStatus is not null");
			instance = null;
		}
		LogHelper.log("WEBURLCATLIB", 1,
				"UCEngineStatus : Exit. deInitOfUcEngineStatus");
	}
	
	private BlockedUrlStore() {
		LogHelper.log("WEBURLCATLIB", 1,
				"UCEngineStatus : Entry. UCEngineStatus");
		// configDir is static and is rebuilt on each construction. It ends in a separator so
		// FILE_NAME can be appended directly. It takes the package name from UrlCategoryConfig's
		// context, which must be available before the first getInstance.
		configDir = Environment.getDataDirectory().getPath() + File.separator
				+ "data"
				+ File.separator
				+ UrlCategoryConfig.getInstance().getContext()
						.getPackageName() + File.separator;

		//Read saved configuration on initialization.
		if (readConfig() == false) {
			// Reached when the file is missing, empty, fails to decode, or is not valid JSON. The
			// defaults are saved at once so the next start finds a readable file.
			LogHelper
					.log("WEBURLCATLIB", 1,
							"UCEngineStatus : Reading config file ucengdet.dat failed. Setting default values.");
			// Read failed
			// Set default values.
			resetToDefaults(false);

			// Saving default configuration
			this.save();
		}
		LogHelper.log("WEBURLCATLIB", 1,
				"UCEngineStatus : Exit. UCEngineStatus");
	}
	
	/**
	 * Passing true keeps the current registered value while the tunables and timestamps return to
	 * defaults. With false, registered is cleared as well. For example, resetToDefaults(true) on a
	 * registered instance leaves isRegistered() true, with cacheSize 1000 and five categorization
	 * threads.
	 */
	void resetToDefaults(boolean resetThreshold) {
		if (false == resetThreshold) {
			registered = false;
		}
		cacheLastModifiedTime = 0;
		clientHierarchyLastModifiedTime = 0;
		cacheSize = 1000;
		categorizationThreadCount = 5;
		domainRefreshCount = 20;
		hierarchyRefreshCount = 20;
		reportMaliciousCategory = false;
		categoryListLastModifiedTime = 0;
		subDomainCount = 50;
		sleepMode = 1;
	}
	
	/**
	 * Returns true only when the file exists, decodes to non-blank text, parses as JSON, and
	 * closes cleanly. On false, the fields keep whatever values they held before the call.
	 */
	private boolean readConfig() {
		LogHelper.log("WEBURLCATLIB", 1,
				"UCEngineStatus :  Entry. read");
		FileInputStream fis = null;

		boolean result = true;
		final File file = new File(configDir + FILE_NAME);
		if (!file.exists()) {
			LogHelper
					.log("WEBURLCATLIB", 1,
							"UCEngineStatus : Config file ucengdet.dat does not exist. Setting default values.");
			// Returning without updating the local variables with file content
			return false;
		}

		try {
			// create FileInputStream object
			fis = new FileInputStream(file);
			// The buffer is sized to the whole file, and the file is read with a single read call.
			byte[] fileContent = new byte[(int) file.length()];
			final int byteRead = fis.read(fileContent, 0, fileContent.length);
			if (byteRead <= 0) {
				result = false;
				LogHelper.log("WEBURLCATLIB", 1,
						"UCEngineStatus : Empty config file.");
				// Returning without updating the local variables with file
				// content
				return result;
			}
			// The bytes are turned into a String with the platform default charset before each
			// char is rotated back. This mirrors writeConfig, which calls getBytes on the rotated
			// text.
			String configData = decrypt(new String(fileContent));

			if (StringUtils.isBlank(configData)) {
				LogHelper.log("WEBURLCATLIB", 1,
						"UCEngineStatus : Decryption failed.");
				// Read failed
				result = false;
				return result;
			}
			// Any key missing from the JSON falls back through the opt accessors to 0 or false
			// instead of the resetToDefaults values. For example, a file without "cacheSize"
			// leaves cacheSize at 0.
			final JSONObject jsonObject = new JSONObject(configData);
			registered = jsonObject.optBoolean("isRegistered");
			cacheLastModifiedTime = jsonObject.optLong("cacheLastModifiedTime");
			clientHierarchyLastModifiedTime = jsonObject
					.optLong("clientHierarchyLastModifiedTime");
			cacheSize = jsonObject.optInt("cacheSize");
			categorizationThreadCount = jsonObject
					.optInt("categorizationThreadCount");
			domainRefreshCount = jsonObject.optInt("domainRefreshCount");
			hierarchyRefreshCount = jsonObject
					.optInt("hierarchyRefreshCount");
			crInterval = jsonObject
					.optInt("CRinterval");			
			reportMaliciousCategory = jsonObject.optBoolean("reportMaliciousCategory");
			categoryListLastModifiedTime = jsonObject.optLong("categoryListLastModifiedTime");
			subDomainCount = jsonObject.optInt("subDomainCount");
			sleepMode = jsonObject.optInt("sleepMode");
			LogHelper.log("WEBURLCATLIB", 1,
					"UCEngineStatus : inside read() jsonObject.toString()="+jsonObject.toString());
		} catch (final JSONException e) {
			result = false;
			LogHelper.log("WEBURLCATLIB", 5,
					"UCEngineStatus : JSON processing failed. " + e);
			return result;
		} catch (final FileNotFoundException e) {
			result = false;
			LogHelper.log("WEBURLCATLIB", 5,
					"UCEngineStatus : File doesnot exist. " + e);
			return result;
		} catch (final IOException e) {
			result = false;
			LogHelper.log("WEBURLCATLIB", 5,
					"UCEngineStatus : File read failed. " + e);
			return result;
		} catch (final Exception e) {
			result = false;
			LogHelper.log("WEBURLCATLIB", 5,
					"UCEngineStatus : Exception. " + e);
			return result;
		} finally {
			// close the streams using close method in try catch block
			try {
				if (fis != null) {
					fis.close();
				}
			} catch (IOException e1) {
				// Because this return sits in finally, a close failure turns an otherwise
				// successful read into false, even though the fields have already been loaded from
				// the file.
				result = false;
				LogHelper.log("WEBURLCATLIB", 5,
						"UCEngineStatus : File close failed. " + e1);
				return result;
			}
		}

		LogHelper.log("WEBURLCATLIB", 1,
				"UCEngineStatus :  Exit. read");
		return result;
	}

	/**
	 * Returns true when there was no file to delete, or when File.delete succeeds. The singleton
	 * is released either way.
	 */
	boolean deleteConfig() {
		LogHelper.log("WEBURLCATLIB", 1,
				"UCEngineStatus :  Entry. deleteConfigFile");

		boolean result = true;
		final File file = new File(configDir + FILE_NAME);
		if (file.exists()) {
			LogHelper.log("WEBURLCATLIB", 1,
					"UCEngineStatus : File Exsist so delete it");
			result = file.delete();
		}
		//Release singleton object.
		releaseInstance();
		return result;
	}

	/**
	 * Serializes every persisted field to JSON, rotates it through encrypt, and overwrites the
	 * file. Errors are only logged, so callers get no signal that the save failed.
	 */
	private void writeConfig() {
		LogHelper.log("WEBURLCATLIB", 1,
				"UCEngineStatus :  Entry.Write ");

		final JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("isRegistered", registered);
			jsonObject.put("cacheLastModifiedTime", cacheLastModifiedTime);
			jsonObject.put("clientHierarchyLastModifiedTime",
					clientHierarchyLastModifiedTime);
			jsonObject.put("cacheSize", cacheSize);
			jsonObject
					.put("categorizationThreadCount", categorizationThreadCount);
			jsonObject.put("domainRefreshCount", domainRefreshCount);
			jsonObject.put("hierarchyRefreshCount",
					hierarchyRefreshCount);
			jsonObject.put("CRinterval",
					crInterval);
			jsonObject.put("reportMaliciousCategory", reportMaliciousCategory);
			jsonObject.put("subDomainCount", subDomainCount);
			jsonObject.put("sleepMode", sleepMode);
			jsonObject.put("categoryListLastModifiedTime", categoryListLastModifiedTime);
			LogHelper.log("WEBURLCATLIB", 1,
					"UCEngineStatus : inside write() jsonObject.toString()="+jsonObject.toString());
			// encrypt returns null only for blank input. JSONObject.toString always yields at
			// least "{}", so a value is always written here.
			final String fileContent = encrypt(jsonObject.toString());
			FileOutputStream fos = null;
			
			try {
				// Opening the stream truncates or creates the file before anything is written.
				fos = new FileOutputStream(configDir + FILE_NAME);
				if (null != fileContent)
					fos.write(fileContent.getBytes());
			} catch (final FileNotFoundException e) {
				LogHelper.log("WEBURLCATLIB", 5,
						"UCEngineStatus : Config file doesnot exist. " + e);
			} catch (final IOException e) {
				LogHelper.log("WEBURLCATLIB", 5,
						"UCEngineStatus : File write failed. " + e);
			} finally {
				// close the streams using close method in try catch block
				try {
					if (null != fos)
						fos.close();
				} catch (final IOException e1) {
					LogHelper.log("WEBURLCATLIB", 5,
							"UCEngineStatus : File close failed. " + e1);
					return;
				}
			}
		} catch (final JSONException e) {
			LogHelper.log("WEBURLCATLIB", 5,
					"UCEngineStatus : JSON processing failed. " + e);
		}
	}
	
	/**
	 * @return the registered flag
	 */
	public boolean isRegistered() {
		return registered;
	}

	/**
	 * @param isRegistered
	 *            the registered flag to set
	 */
	public void setRegistered(boolean isRegistered) {
		this.registered = isRegistered;
	}

	/**
	 * @return the cacheLastModifiedTime
	 */
	public long getCacheLastModifiedTime() {
		return cacheLastModifiedTime;
	}

	/**
	 * @param cacheLastModifiedTime
	 *            the cacheLastModifiedTime to set
	 */
	public void setCacheLastModifiedTime(long cacheLastModifiedTime) {
		this.cacheLastModifiedTime = cacheLastModifiedTime;
	}
	
	public int getCacheSize() {
		return cacheSize;
	}

	/**
	 * @param m_cachesize
	 *            the cacheSize to set
	 */
	public void setCacheSize(int m_cachesize) {
		this.cacheSize = m_cachesize;
	}

	/**
	 * @return the categorizationThreadCount
	 */
	public int getCategorizationThreadCount() {
		return categorizationThreadCount;
	}

	/**
	 * @param m_categorizationThreadCount
	 *            the categorizationThreadCount to set
	 */
	public void setCategorizationThreadCount(int m_categorizationThreadCount) {
		this.categorizationThreadCount = m_categorizationThreadCount;
	}
	
	/**
	 * @return the clientHierarchyLastModifiedTime
	 */
	public long getClientHierarchyLastModifiedTime() {
		return clientHierarchyLastModifiedTime;
	}

	/**
	 * @param cachelastModifiedTime
	 *            the clientHierarchyLastModifiedTime to set
	 */
	public void setClientHierarchyLastModifiedTime(long cachelastModifiedTime) {
		this.clientHierarchyLastModifiedTime = cachelastModifiedTime;
	}

	/**
	 * @return the domainRefreshCount
	 */
	public int getDomainRefreshCount() {
		return domainRefreshCount;
	}

	/**
	 * @param m_domainRefreshCount
	 *            the domainRefreshCount to set
	 */
	public void setDomainRefreshCount(int m_domainRefreshCount) {
		this.domainRefreshCount = m_domainRefreshCount;
	}

	/**
	 * @param m_reportMaliciousCategory
	 *            the reportMaliciousCategory to set
	 */
	public void setReportMaliciousCategory(boolean m_reportMaliciousCategory) {
		this.reportMaliciousCategory = m_reportMaliciousCategory;
	}

	/**
	 * @param m_categoryListLastModifiedTime
	 *            the categoryListLastModifiedTime to set
	 */
	public void setCategoryListLastModifiedTime(
			long m_categoryListLastModifiedTime) {
		this.categoryListLastModifiedTime = m_categoryListLastModifiedTime;
	}
	
	/**
	 * @return the hierarchyRefreshCount
	 */
	public int getHierarchyRefreshCount() {
		return hierarchyRefreshCount;
	}

	/**
	 * @param m_hierarchyRefreshCount
	 *            the hierarchyRefreshCount to set
	 */
	public void setHierarchyRefreshCount(int m_hierarchyRefreshCount) {
		this.hierarchyRefreshCount = m_hierarchyRefreshCount;
	}

	/**
	 * @param m_subDomainCount
	 *            the subDomainCount to set
	 */
	public void setSubDomainCount(int m_subDomainCount) {
		this.subDomainCount = m_subDomainCount;
	}
	
	/**
	 * @param sleepMode
	 *            the sleepMode to set
	 */
	public void setSleepMode(int sleepMode) {
		this.sleepMode = sleepMode;
	}
	
	/**
	 * Public entry point for persisting changes made through the setters.
	 */
	public void save(){
		writeConfig();
	}
	
	/**
	 * Encodes each 16-bit char independently by rotating its bits three places toward the high
	 * end, so the output has the same length as the input. Returns null for blank input.
	 */
	private String encrypt(String p_str) {

		LogHelper.log("WEBURLCATLIB", 1,
				"UCEngineStatus :  Entry. encrypt");

		String encrptPin = null;

		if (StringUtils.isBlank(p_str)) {
			LogHelper.log("WEBURLCATLIB", 1,
					"UCEngineStatus : Invalid input for encryption.");
		} else {

			final StringBuffer outputValue = new StringBuffer();
			final int count = p_str.length();
			for (int i = 0; i < count; i++) {

				final char ch = p_str.charAt(i);
				// Example: 'A' (0x0041) becomes 0x0208. A char with its top three bits set, such
				// as 0xE001, wraps them to the bottom and becomes 0x000F.
				outputValue.append(rotateRight(ch, 3));
			}

			LogHelper.log("WEBURLCATLIB", 1,
					"UCEngineStatus :  Exit. Encrypt");
			encrptPin = new String(outputValue);
		}

		return encrptPin;
	}
	
/**
 * Inverse of encrypt: it rotates each char's bits three places back toward the low end. readConfig
 * treats a null or blank result as a failed read.
 */
private String decrypt(String p_str) {
		
		LogHelper.log("WEBURLCATLIB", 1, "UCEngineStatus :  Entry. Decrypt");

		String decrptPin = null;

		if (StringUtils.isBlank(p_str)) {
			LogHelper.log("WEBURLCATLIB", 1,
					"UCEngineStatus : Invalid input for decryption.");
		} else {

			final StringBuffer inputValue = new StringBuffer();
			final int count = p_str.length();
			for (int i = 0; i < count; i++) {

				final char ch = p_str.charAt(i);
				// Example: 0x0208 becomes 0x0041 again, restoring the original 'A'.
				inputValue.append(rotateLeft(ch, 3));
			}

			LogHelper.log("WEBURLCATLIB", 1,
					"UCEngineStatus :  Exit. Decrypt");
			decrptPin = new String(inputValue);
		}

		return decrptPin;
	}
	
	/**
	 * Despite its name, this moves bits toward the high end. The shift n is reduced modulo 16 to
	 * fit a char, and n is 0 through 15 after that.
	 */
	private char rotateRight(final char c, final int n) {
		final int num = n % 16;
		final int firstHalf = c << num;
		final int secondHalf = c >> (16 - num);

		// Casting each half to char keeps its low 16 bits, which drops the bits shifted past bit
		// 15. The OR then puts the wrapped high bits into the low end.
		return (char) ((char) firstHalf | (char) secondHalf);
	}
	
	/**
	 * Moves bits toward the low end, reversing rotateRight for the same n.
	 * rotateLeft(rotateRight(c, 3), 3) returns c for every char value.
	 */
	private char rotateLeft(final char c, final int n) {
		final int num = n % 16;
		// The high part lands above bit 15 and the char cast cuts it back down. For 0x0208,
		// shifting left 13 gives 0x410000, which becomes 0x0000 after the cast.
		final int temp1 = c << (16 - num);
		final int temp2 = c >> num;

		return (char) ((char) temp1 | (char) temp2);
	}
	
	/**
	 * Lists most of the fields for logging but leaves out crInterval.
	 */
	@Override
	public String toString() {
		return "UCEngineStatus [m_isRegistered=" + registered
				+ ", m_cacheLastModifiedTime=" + cacheLastModifiedTime
				+ ", m_clientHierarchyLastModifiedTime="+ clientHierarchyLastModifiedTime + "Internal params =, m_cachesize=" + cacheSize + ", m_categorizationThreadCount="
				+ categorizationThreadCount + ", m_domainRefreshCount="
				+ domainRefreshCount +  ", m_reportMaliciousCategory="
				+ reportMaliciousCategory + ", m_categoryListLastModifiedTime="
				+ categoryListLastModifiedTime + ", m_hierarchyRefreshCount="+ hierarchyRefreshCount + ", m_subDomainCount="+ subDomainCount + ", m_sleepMode=" + sleepMode +  "]";
	}
}
