/*
 * Decides whether the installed app passes two checks, and verify returns true only if both pass.
 * First, the app's single signing certificate string from PackageManager is hashed with
 * Hashing.digest, encrypted with AesEncryptor, and compared byte for byte to the contents
 * AssetCopier reads from a file whose name AesEncryptor decodes. Second, the archive at basePath
 * is scanned so that the manifest, classes.dex and every .so name appear at most once. The shared
 * instance is created on the first getInstance call.
 */
package com.bratavio.platform.utils;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;

import com.bratavio.java.asset.AesEncryptor;
import com.bratavio.java.asset.AssetCopier;
import com.bratavio.java.asset.Hashing;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * This class will have all function related to verifing integrity of application
 * 
 */
public class IntegrityChecker
{

	/**
	 * Set on the first getInstance call; the constructor is public, so other instances can still
	 * be made.
	 */
	private static IntegrityChecker instance = null;

	/**
	 * @return the instance
	 */
	public static IntegrityChecker getInstance()
	{
		if (instance == null)
		{
			instance = new IntegrityChecker();
		}
		return instance;
	}

	public IntegrityChecker()
	{

	}

	/**
	 * verify() this function will call function which will verify integrety
	 * 
	 */
	public boolean verify(String basePath, String packageName)
	{

		// Null is checked first because isEmpty calls trim and would throw on null.
		if (basePath == null || packageName == null || isEmpty(basePath) || isEmpty(packageName))
		{
			return false;
		}

		fibonacci(8);

		// The archive scan runs only after the signature check has passed.
		if (isHashValid(packageName))
		{
			if (containsRequiredEntries(basePath))
			{
				return true;
			}
		}

		return false;
	}

	/**
	 * isHashValid() this function will verify certrificate hash of signature
	 * 
	 */
	@SuppressWarnings("deprecation")
	private boolean isHashValid(String packageName)
	{

		if (packageName == null || isEmpty(packageName))
		{
			return false;
		}

		// Null covers an unknown package, a missing PackageManager, and any signer count other
		// than one.
		String sign = getSignature(packageName);
		if (sign == null)
		{
			return false;
		}

		if (sign.length() < 0)
		{
			sign = sign.trim();
		}

		String str = Hashing.digest(sign.getBytes());
		if(str == null)
		{
			return false;
		}
		
		byte[] encrypted = AesEncryptor.encrypt(str);
		if (encrypted == null || encrypted.length <= 0)
		{
			return false;
		}
		
		String decoded = AesEncryptor.decodeString("E6B480E78C80E68480E78C80E2B880E69080E68480E79080");
		if(decoded == null)
		{
			return false;
		}

		byte[] list = AssetCopier.readVerifiedFile(decoded);
		if (list == null || list.length <= 0)
		{
			return false;
		}
		// Arrays.equals requires equal lengths and every byte to match.
		if(!Arrays.equals(list, encrypted))
		{
			fibonacci(3);
			return false;
		} 
		
		return true;
	}

	/**
	 * getSignature() this function will get signature of our app
	 * 
	 */
	public String getSignature(String packageName)
	{

		if (packageName == null || isEmpty(packageName))
		{
			return null;
		}

		String currentSignature = null;
		// Needs the ApplicationManager context to be set before the call.
		PackageManager packageManager = ApplicationManager.getInstance().getContext().getPackageManager();
		if (packageManager == null)
		{
			return null;
		}

		PackageInfo packageInfo = null;
		try
		{
			packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
		} catch (PackageManager.NameNotFoundException exception)
		{
			return null;
		}

		if (packageInfo == null)
		{
			return null;
		}

		Signature[] signatures = packageInfo.signatures;

		// With two or more signers nothing is assigned, so the result is null and isHashValid
		// fails; with exactly one signer the loop runs once.
		if (signatures != null && signatures.length == 1)
		{
			for (Signature signature : signatures)
			{
				currentSignature = signature.toCharsString();
			}
		}

		return currentSignature;
	}

	/**
	 * containsRequiredEntries() this function will verify file entry in our apk;
	 * a duplicated manifest, dex or native library entry fails the check
	 * 
	 */
	@SuppressWarnings("finally")
	private boolean containsRequiredEntries(String basePath)
	{

		if (basePath == null || isEmpty(basePath))
		{
			return false;
		}

		ZipInputStream zipInput = null;

		HashSet<String> hashSet = new HashSet<String>();
		try
		{
			zipInput = new ZipInputStream(new FileInputStream(basePath));
			if (Build.VERSION.SDK_INT >= 8)
			{
				fibonacci(8);
			}

			ZipEntry entry;

			while ((entry = zipInput.getNextEntry()) != null)
			{
				String name = entry.getName();
				// Names are full archive paths, so lib/arm64-v8a/libx.so and lib/x86/libx.so are
				// different keys, while a second lib/x86/libx.so makes add return false.
				if (name.equals("AndroidManifest.xml") || name.equals("classes.dex") || name.endsWith(".so"))
				{

					if (!hashSet.add(entry.getName()))
					{
						return false;
					}
				}
			}
			
			
		} catch (FileNotFoundException exception)
		{
			return false;
		} catch (IOException exception)
		{
			LogHelper.log("GENERAL", 5, " ", exception);
			return false;
		} finally
		{
			// A close failure returns false from inside finally, which replaces any value the try
			// block returned; that is why the finally warning is suppressed.
			if (zipInput != null)
			{
				try
				{
					zipInput.close();
				} catch (IOException exception)

				{
					LogHelper.log("GENERAL", 5, " ", exception);
					return false;
				}
			}

		}

		return true;
	}

	private boolean isEmpty(String str)
	{
		// A string of only whitespace counts as empty.
		return str.trim().length() == 0;
	}

	// Computes a Fibonacci number and discards the result
	private void fibonacci(int arg0) 
	{
		int w = 1, x = 0, y = 1, z, n = arg0;
		while (w <= n)
		{
			z = x + y;
			w++;
			x = y;
			y = z;
		}
	}
}
