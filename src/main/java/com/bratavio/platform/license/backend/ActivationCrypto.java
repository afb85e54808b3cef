package com.bratavio.platform.license.backend;

import android.util.Log;

import com.bratavio.lib.util.encoding.Base64Util;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.utils.AppInfo;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

/**
 * Cryptography helpers used for activation: nonce generation,
 * public key parsing and signature verification.
 */
public class ActivationCrypto {
	
	/* 
	 * Generate a random value that can be used as a nonce,
	 * using a secure random number generator. */
	public static final long generateNonce() {
		// A new SecureRandom is made on each call. The value may be any long, including zero or
		// negative.
		return new SecureRandom().nextLong();
	}
	
	/**
	 * Generate a PublicKey instance from a string containing the
	 * Base64-encoded public key.
	 * 
	 * @param encodedPublicKey Base64-encoded public key
	 * @throws IllegalArgumentException if encodedPublicKey is invalid
	 */
	
	public static final PublicKey parsePublicKey(String encodedPublicKey) {
		try {
			byte[] decodedKey = Base64Util.decode(encodedPublicKey);
			KeyFactory keyFactory = KeyFactory.getInstance("RSA");
			// The decoded bytes must be an X.509 SubjectPublicKeyInfo structure. Any other format
			// fails here and becomes IllegalArgumentException.
			return keyFactory.generatePublic(new X509EncodedKeySpec(decodedKey));
		} catch (NoSuchAlgorithmException e) {
			// "RSA" is guaranteed to be available.
			LogHelper.log("ACTIVATION", 5, Log.getStackTraceString(e));
			// Wrapped unchecked so callers do not have to declare it.
			throw new RuntimeException(e);
		} catch (InvalidKeySpecException e) {
			LogHelper.log("ACTIVATION", 5, Log.getStackTraceString(e));
			throw new IllegalArgumentException(e);
		}
	}
	
	/**
	 * Verifies that the signature matches the computed
	 * signature on the data.  Returns true if the data is correctly signed.
	 *  
	 * @param publicKey public key used for verification
	 * @param signedData signed data
	 * @param signature Base64-encoded signature
	 * @return true if the data and signature match
	 */
	public static final boolean verifySignature(PublicKey publicKey,
			String signedData, String signature) 
	{
		try
		{
			Signature sig = Signature.getInstance("SHA1withRSA");
			sig.initVerify(publicKey);
			// getBytes uses the platform default charset, which is UTF-8 on Android. The signer
			// must have signed the same byte encoding, or verification fails for non-ASCII data.
			sig.update(signedData.getBytes());
			// The digest and padding must match what the signer used. A mismatch returns false
			// rather than throwing.
			if (!sig.verify(Base64Util.decode(signature))) 
			{
				return false;
			}
			return true;
		} 
		catch (NoSuchAlgorithmException e) 
		{
			// "RSA" is guaranteed to be available.
			LogHelper.log("ACTIVATION", 5, Log.getStackTraceString(e));
		} catch (InvalidKeyException e) 
		{
			LogHelper.log("ACTIVATION", 5, Log.getStackTraceString(e));
		} catch (SignatureException e) 
		{
			LogHelper.log("ACTIVATION", 5, Log.getStackTraceString(e));
		}
		// Reached only after one of the caught exceptions. Those failures are reported as false,
		// not thrown.
		return false;
	}
	
	/**
	 * Returns the Base64-encoded public key for the current package.
	 * @return The appropriate public key for activation.
	 */
	public static final String getPublicKeyForPackage()
	{
		// Get the current Package Name
		String packageName = ApplicationManager.getInstance().
											getContext().getPackageName();
		
		// The key is chosen by exact package-name match. Any package that matches neither constant
		// gets the default key, so a new package name needs its own branch.
		String publicKey;
		
		LogHelper.log("ACTIVATION", 5, "Package Name= " + packageName + ":" + AppInfo.fonetasticPackage);
		
		if (AppInfo.fonetasticPlayPackage.equals(packageName))
		{
			publicKey = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAnQyNe+x6nJG//PnWb/LxOTsRjtp3OHbPz1ZVXj/4TrCFHxr9z0dYfKP4pr9ceOFAk9juhTfSfGqZ3ji4IS2gD/KWrwfaohuum1ccEirALiXTHeb7EpV2JhlNMk9T4V05MKtPkSmBdLTrgIx/rakIOwGZptELyJVeDg7oyVQbyCIWblqrv5TG8tdXfZgwPK+URpKp9y++BcjP15QWdXFHcyRmIfqfbf3hhKkCKlwiER9aL/xEbwaIr1jyQtmi9rXsri6b6F5dKzKx9U57MqQ5QhlhCVrEnS9Afn7xf8YKIPdxIS9aJRGOLpYyFMiIVVA/nuf/ZyZRQZlvZw0IF8jxiQIDAQAB";

			LogHelper.log("ACTIVATION", 1, "**** Sending back fonetastic free pkg");
		}
		else if (AppInfo.fonetasticPlayMarketPackage.equals(packageName))
		{
			publicKey = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAuXSYCY6TXGptfh2Ewps32h4zr+DBm7EIlKq0NFG2qEYKgwYzqgXAPIFUykmsgC8Lr/rqTouiqyH8vuqhvuJ9girL9RNbW0EF8FC05jXH6ZyKdHZ9Irorvq06VX5pVU+tQgIUtl3wr56KLFWw3sr7uq2+ZjQRqqN72TffIzw0aOHVXDeoBhPHCCuymi+P4jM17xdWuOD7MoW6pkg41Aom/9de8bAwb8hbNoTtgPaguKb8qt+LXWrSptLPW1D7q0Fra6lJq4V+TsM7KaHDrCyrgAY4BWnedBiJxwFs5Nxjw10twx3ilmyKwCjMLXy5X+QKGsvaXgaa5xBKxe+kb1TbvwIDAQAB";

			LogHelper.log("ACTIVATION", 1, "**** Sending back fonetastic market pkg");
		}
		else
		{
			publicKey = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAhiFxzJgqxUFrQyC5137rMlqToZravFOusj5vzMviO9fg/zaCL++rZK2Jzxp64mPmSQjvmY75XVcSokrzS3o7Pm9F1Id1KrA07fWjSRe9mQADTI32sT7C0Xbk0YWoDc7JR0ehYUqn78Vs+L/nLolyrYpB9HmmXaJ0YFH1/LVznhsVTZnPMaOosL1n7aNKp4HWvUY/GgycDz29JnaBtUI81mWKmys7eOLlvOK9Lisu0vZ2n4g4CVKogxXl6AZnQ5c2uHeSVe92M1V8mdYDEPYRw38sZXo6TprjQsnwnHAn7OTRi1Ruict49RBLAuSI2KqLYWhaYfTRS74f2Q4SWfYkzQIDAQAB";

			LogHelper.log("ACTIVATION", 1, "**** Sending back defaullt key");
		}
		
		return publicKey;
	}
}
