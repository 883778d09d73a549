/*
 * Checks an RSA signature over a string, given the key as base64 X.509 bytes. verifyPurchase
 * returns false on any empty input, decodes the key, then verifies with SHA1withRSA. A malformed
 * key spec surfaces as IOException, a missing algorithm as RuntimeException, and a bad signature
 * encoding, key or signature as false.
 */
package com.allevia.islamicarts.puzzle;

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

public class Security {

 public static PublicKey decodePublicKey(String encodedPublicKey) throws IOException {
  try {
   // Flag 0 is Base64.DEFAULT.
   byte[] decodedKey = Base64.decode(encodedPublicKey, 0);
   KeyFactory keyFactory = KeyFactory.getInstance("RSA");
   return keyFactory.generatePublic(new X509EncodedKeySpec(decodedKey));
  } catch (NoSuchAlgorithmException e) {
   throw new RuntimeException(e);
  } catch (InvalidKeySpecException e) {
   String message = "Invalid key specification: " + e;
   throw new IOException(message);
  }
 }

 public static boolean verifySignature(PublicKey publicKey, String signedData, String signature){
  byte[] signatureBytes;
  try {
   // Base64.decode throws IllegalArgumentException on bad padding; that counts as not verified.
   signatureBytes = Base64.decode(signature, 0);
  } catch (IllegalArgumentException e) {
   return false;
  }
  try {
   Signature sig = Signature.getInstance("SHA1withRSA");
   sig.initVerify(publicKey);
   // getBytes uses the platform default charset, so the signature must cover exactly those bytes.
   sig.update(signedData.getBytes());
   if (!sig.verify(signatureBytes)) {
    return false;
   }
   return true;
  } catch (NoSuchAlgorithmException e) {

   throw new RuntimeException(e);
  } catch (InvalidKeyException e) {
  } catch (SignatureException e) {
  }
  return false;
 }


 public static boolean verifyPurchase(String base64PublicKey, String signedData, String signature) throws IOException {
  // TextUtils.isEmpty is true for null as well as for "".
  if (TextUtils.isEmpty(signedData) || TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(signature))
   return false;
  PublicKey key = Security.decodePublicKey(base64PublicKey);
  return Security.verifySignature(key, signedData, signature);
 }

}
