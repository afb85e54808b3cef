/*
 * Wraps JCA ciphers and signatures for strings: symmetric encryption to URL-safe Base64 text and
 * back, signature checks and public-key encryption with keys parsed from Base64, joining a token
 * and CID, and random token generation. Algorithm names, key bytes and the token alphabet are held
 * in encoded form and passed through stringDecoder's shift methods each time they are used. The
 * two symmetric keys are built lazily on first use and cached in fields. encrypt owns one key,
 * while encryptWithSecondaryKey and decrypt share the other, so decrypt is the counterpart of
 * encryptWithSecondaryKey rather than of encrypt.
 */
package com.bratavio.cloudscan.util;

import android.text.TextUtils;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.X509EncodedKeySpec;
import java.util.Random;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

/**
 * The Class CryptoUtil.
 */
public class CryptoUtil
{

	/** The app name. */
	public final String appName;

	/** The charset name. */
	public final String charsetName;

	/** The cipher algorithm. */
	private final String cipherAlgorithm;

	/** The encrypt key. */
	private Key encryptKey;

	/** The encrypt key bytes. */
	private final byte[] encryptKeyBytes;

	/** The decrypt key. */
	private Key decryptKey;

	/** The decrypt key bytes. */
	private final byte[] decryptKeyBytes;

	/** The signature algorithm. */
	public final String signatureAlgorithm;

	/**
	 * Every call site passes the same arguments 5 and 6 to this decoder.
	 */
	private CharShifter stringDecoder;

	/**
	 * Default constructor.
	 */
	public CryptoUtil()
	{
		// The algorithm names here only become usable names after shiftString, and both 16-byte
		// key arrays are turned into keys lazily in the cipher methods rather than here.
		appName = "andrcloud";
		charsetName = "UTF8";
		signatureAlgorithm = "XNF7\\oynWYA";
		cipherAlgorithm = "FKS";
		encryptKey = null;
		encryptKeyBytes = new byte[ ] { 0 , 0 , 0 , 0 , 0 , 0 , 0 , 0 , 0 , 0 , 0 , 0 , 0 , 0 , 0 , 0 };
		decryptKey = null;
		decryptKeyBytes = new byte[ ] { 0 , 0 , 0 , 0 , 0 , 0 , 0 , 0 , 0 , 0 , 0 , 0 , 0 , 0 , 0 , 0 };
		stringDecoder = new CharShifter();
	}

	/**
	 * This method generates encrypted string representation.
	 *
	 * @param inputText
	 *            The input text
	 * @return the Encrypted string
	 * @throws InvalidKeyException
	 *             the invalid key exception
	 * @throws NoSuchAlgorithmException
	 *             the no such algorithm exception
	 * @throws BadPaddingException
	 *             the bad padding exception
	 * @throws IllegalBlockSizeException
	 *             the illegal block size exception
	 * @throws NoSuchPaddingException
	 *             the no such padding exception
	 */
	public String encrypt( String inputText ) throws InvalidKeyException , NoSuchAlgorithmException , BadPaddingException , IllegalBlockSizeException ,
			NoSuchPaddingException
	{
		// The key is built once and cached, so later calls reuse encryptKey.
		if ( encryptKey == null )
			encryptKey = new SecretKeySpec( stringDecoder.shiftBytes( encryptKeyBytes , 5, 6 ) , stringDecoder.shiftString( cipherAlgorithm , 5, 6 ) );

		// A new Cipher is made on each call. Unlike the other text methods there is no blank
		// check: a null inputText throws NullPointerException, and an empty one is still
		// encrypted.
		Cipher cipher = Cipher.getInstance( stringDecoder.shiftString( cipherAlgorithm , 5, 6 ) );
		cipher.init( Cipher.ENCRYPT_MODE , encryptKey );
		// getBytes() uses the platform default charset, not charsetName; decrypt rebuilds text
		// with the same default charset.
		byte[] encryptedTextBytes = cipher.doFinal( inputText.getBytes( ) );
		// URL_SAFE uses '-' and '_' in place of '+' and '/', and NO_WRAP omits line breaks, so
		// decoders must pass the same flags.
		return Base64.encodeToString( encryptedTextBytes , Base64.URL_SAFE | Base64.NO_WRAP );
	}

	public String encryptWithSecondaryKey( String inputText ) throws InvalidKeyException , NoSuchAlgorithmException , BadPaddingException ,
			IllegalBlockSizeException , NoSuchPaddingException
	{
		String encryptedString = null;
		// trim() makes whitespace-only input count as empty, which returns null without
		// encrypting; a null inputText throws NullPointerException here.
		if ( !TextUtils.isEmpty( inputText.trim( ) ) )
		{
			// decryptKey is shared with decrypt, so whichever of the two methods runs first
			// creates it.
			if ( decryptKey == null )
				decryptKey = new SecretKeySpec( stringDecoder.shiftBytes( decryptKeyBytes , 5, 6 ) , stringDecoder.shiftString( cipherAlgorithm , 5, 6 ) );

			Cipher cipher = Cipher.getInstance( stringDecoder.shiftString( cipherAlgorithm , 5, 6 ) );
			cipher.init( Cipher.ENCRYPT_MODE , decryptKey );
			byte[] encryptedTextBytes = cipher.doFinal( inputText.getBytes( ) );
			encryptedString = Base64.encodeToString( encryptedTextBytes , Base64.URL_SAFE | Base64.NO_WRAP );
		}
		return encryptedString;
	}

	/**
	 * This method decrypts encrypted string.
	 *
	 * @param encryptedText
	 *            The encrypted text
	 * @return the string
	 * @throws InvalidKeyException
	 *             the invalid key exception
	 * @throws NoSuchAlgorithmException
	 *             the no such algorithm exception
	 * @throws BadPaddingException
	 *             the bad padding exception
	 * @throws IllegalBlockSizeException
	 *             the illegal block size exception
	 * @throws NoSuchPaddingException
	 *             the no such padding exception
	 */
	public String decrypt( String encryptedText ) throws InvalidKeyException , NoSuchAlgorithmException , BadPaddingException , IllegalBlockSizeException ,
			NoSuchPaddingException
	{
		String decodedText = null;
		// Blank or whitespace-only text returns null, and null text throws NullPointerException at
		// trim().
		if ( !TextUtils.isEmpty( encryptedText.trim( ) ) )
		{
			if ( decryptKey == null )
				decryptKey = new SecretKeySpec( stringDecoder.shiftBytes( decryptKeyBytes , 5, 6 ) , stringDecoder.shiftString( cipherAlgorithm , 5, 6 ) );

			Cipher cipher = Cipher.getInstance( stringDecoder.shiftString( cipherAlgorithm , 5, 6 ) );
			cipher.init( Cipher.DECRYPT_MODE , decryptKey );
			// Malformed Base64 makes Base64.decode throw IllegalArgumentException, and data not
			// produced with this key can fail in doFinal with BadPaddingException.
			byte[] decrptedTextBytes = cipher.doFinal( Base64.decode( encryptedText , Base64.URL_SAFE | Base64.NO_WRAP ) );
			decodedText = new String( decrptedTextBytes );
		}
		return decodedText;
	}

	/**
	 * This method is used to combine secure token and CID with delimiter '#'.
	 *
	 * @param token
	 *            The token to be appended
	 * @param cid
	 *            The CID to be appended
	 * @return The delimited String
	 */
	public String combine( String token , String cid )
	{
		String combinedText = null;
		// Both parts must be non-blank after trimming, else null is returned, but the untrimmed
		// values are joined: token " ab" and cid "7" give " ab#7". A null argument throws
		// NullPointerException at trim().
		if ( !TextUtils.isEmpty( token.trim( ) ) && !TextUtils.isEmpty( cid.trim( ) ) )
			combinedText = token + "#" + cid;

		return combinedText;
	}

	public boolean verifySignature( String inputText , String signatureText , PublicKey publicKey ) throws UnsupportedEncodingException ,
			InvalidKeyException , NoSuchAlgorithmException , SignatureException
	{
		boolean result = false;
		// A blank input or signature returns false without touching the key.
		if ( !TextUtils.isEmpty( inputText.trim( ) ) && !TextUtils.isEmpty( signatureText.trim( ) ) )
		{
			// The signature text and the signed input are both converted with charsetName, so the
			// signer must have signed that same byte encoding of inputText.
			byte[] sign = Base64.decode( signatureText.getBytes( charsetName ) , Base64.URL_SAFE | Base64.NO_WRAP );
			Signature sig = Signature.getInstance( stringDecoder.shiftString( signatureAlgorithm , 5, 6 ) );
			sig.initVerify( publicKey );
			sig.update( inputText.getBytes( charsetName ) );
			// verify returns false on a mismatch, while a signature that cannot be parsed can
			// instead throw SignatureException.
			result = sig.verify( sign );
		}
		return result;
	}

	public PublicKey parsePublicKey( String publicKey )
	{
		PublicKey pubkey = null;
		try
		{
			// TextUtils.isEmpty accepts null, so null or empty input returns null without an
			// exception.
			if ( !TextUtils.isEmpty( publicKey ) )
			{
				byte[] publicBytes = Base64.decode( publicKey.getBytes( charsetName ) , Base64.URL_SAFE | Base64.NO_WRAP );
				X509EncodedKeySpec keySpec = new X509EncodedKeySpec( publicBytes );
				// This requires the "BC" provider to be registered. If it is not, or the bytes are
				// not a valid X.509 key, the catch below turns the failure into a null return.
				KeyFactory keyFactory = KeyFactory.getInstance( stringDecoder.shiftString( "WYA" , 5, 6 ) , "BC" );
				pubkey = keyFactory.generatePublic( keySpec );
			}
		}
		catch ( Exception e )
		{
			// Failures are only printed, so callers must check for null.
			System.out.println( e.getMessage( ) + " : " + e );
		}
		return pubkey;
	}

	public byte[] encryptWithPublicKey( String inputText , PublicKey publicKey )
	{
		byte[] encryptedText = null;
		try
		{
			Cipher cipher = Cipher.getInstance( stringDecoder.shiftString( "WYF5JIG5UQHY6Vfjiosg" , 5, 6 ) , "BC" );
			cipher.init( Cipher.ENCRYPT_MODE , publicKey );
			encryptedText = cipher.doFinal( inputText.getBytes( charsetName ) );
		}
		catch ( IllegalBlockSizeException e )
		{
			// A block-size failure from doFinal becomes IllegalArgumentException. Every other
			// failure, including a null inputText or a missing provider, becomes
			// IllegalStateException below.
			throw new IllegalArgumentException( e );
		}
		catch ( Exception e )
		{
			throw new IllegalStateException( e );
		}
		return encryptedText;
	}

	public String generateToken( )
	{
		// The nanoTime digits are appended to the token as text; they do not seed the generator.
		String seed = System.nanoTime( ) + "";
		StringBuilder newTokenValue = new StringBuilder( );
		Random generator = new SecureRandom( );
		// strLen is the decoded alphabet's length, so nextInt(strLen) always gives a valid index
		// into it.
		int strLen = stringDecoder.shiftString("fhhj+kkmEnn)oqq0+HDIIK)ZK)Ls*ttv)ww){0|~/,~?/yy{FO/YM+NH+PPR('SSSER0UEVX+K\\Y&)Y[*\\\\*]__))%",5,6).length();
		// index is raised to 5 before use, so charAt(index) reads the alphabet's sixth character.
		// If that read succeeds, the alphabet has at least 6 characters, 5 / strLen is 0, and the
		// loop body runs exactly once.
		int index = 4;
		do
		{
			index++;
			newTokenValue.append( "Q" ).append(stringDecoder.shiftString("fhhj+kkmEnn)oqq0+HDIIK)ZK)Ls*ttv)ww){0|~/,~?/yy{FO/YM+NH+PPR('SSSER0UEVX+K\\Y&)Y[*\\\\*]__))%",5,6).charAt( generator.nextInt( strLen ) ) )
					.append( stringDecoder.shiftString("fhhj+kkmEnn)oqq0+HDIIK)ZK)Ls*ttv)ww){0|~/,~?/yy{FO/YM+NH+PPR('SSSER0UEVX+K\\Y&)Y[*\\\\*]__))%",5,6) .charAt( index ) )
					.append( stringDecoder.shiftString("fhhj+kkmEnn)oqq0+HDIIK)ZK)Ls*ttv)ww){0|~/,~?/yy{FO/YM+NH+PPR('SSSER0UEVX+K\\Y&)Y[*\\\\*]__))%",5,6).charAt( generator.nextInt( strLen ) ) );
			index /= stringDecoder.shiftString("fhhj+kkmEnn)oqq0+HDIIK)ZK)Ls*ttv)ww){0|~/,~?/yy{FO/YM+NH+PPR('SSSER0UEVX+K\\Y&)Y[*\\\\*]__))%",5,6).length();
		}
		while ( index != 0 );
		// The final shape is "Q", a random character, the fixed character, a random character, the
		// nanoTime digits, one more random character and "QH". For example, nanoTime 123 gives
		// Q?x?123?QH, where ? marks random picks.
		newTokenValue.append( seed ).append( stringDecoder.shiftString("fhhj+kkmEnn)oqq0+HDIIK)ZK)Ls*ttv)ww){0|~/,~?/yy{FO/YM+NH+PPR('SSSER0UEVX+K\\Y&)Y[*\\\\*]__))%",5,6).charAt( generator.nextInt( strLen ) ) ).append( "QH" );
		return newTokenValue.toString( );
	}

}
