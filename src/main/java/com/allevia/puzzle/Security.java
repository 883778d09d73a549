package com.allevia.puzzle;

import android.text.TextUtils;
import android.util.Base64;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

/**
 * Security-related methods.
 */
public class Security
{

	/**
	 * Verifies that the data was signed with the given signature, and returns
	 * whether the signature is valid.
	 *
	 * @param base64PublicKey
	 *            the base64-encoded public key to use for verifying.
	 * @param signedData
	 *            the signed JSON string (signed, not encrypted)
	 * @param signature
	 *            the signature for the data, signed with the private key
	 */
	public static boolean verifyPurchase(String base64PublicKey, String signedData, String signature) throws IOException {
		// Any empty argument gives false instead of an exception.
		if (TextUtils.isEmpty(signedData) || TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(signature)) {
			return false;
		}
		PublicKey key = parsePublicKey(base64PublicKey);
		return verifySignature(key, signedData, signature);
	}

	public static PublicKey parsePublicKey(String base64PublicKey) throws IOException {
		try {
			// A malformed Base64 key string throws IllegalArgumentException out of this method.
			byte[] decodedKey = Base64.decode(base64PublicKey, Base64.DEFAULT);
			KeyFactory keyFactory = KeyFactory.getInstance("RSA");
			return keyFactory.generatePublic(new X509EncodedKeySpec(decodedKey));
		} catch (NoSuchAlgorithmException e) {
			// A missing RSA provider is rethrown unchecked, while a key that is not valid X.509
			// becomes an IOException.
			throw new RuntimeException(e);
		} catch (InvalidKeySpecException e) {
			String msg = "Invalid key specification: " + e;
			throw new IOException(msg);
		}
	}

	public static boolean verifySignature(PublicKey key, String signedData, String signature) {
		byte[] signatureBytes;
		try {
			// Malformed Base64 in the signature counts as a failed check, not an error.
			signatureBytes = Base64.decode(signature, Base64.DEFAULT);
		} catch (IllegalArgumentException e) {
			return false;
		}
		try {
			Signature sig = Signature.getInstance("SHA1withRSA");
			sig.initVerify(key);
			// getBytes uses the platform charset, which is UTF-8 on Android. The signer must have
			// signed the same bytes.
			sig.update(signedData.getBytes());
			if (!sig.verify(signatureBytes)) {
				return false;
			}
			return true;
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		} catch (InvalidKeyException | SignatureException e) {
		}
		return false;
	}
}
