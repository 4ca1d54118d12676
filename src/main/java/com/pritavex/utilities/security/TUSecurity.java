/*
 * Verifies signed configuration responses and builds TLS socket factories from a BKS keystore.
 * passesSecurityCheck runs two SHA256withRSA checks through checkSignature: first the whole
 * response against the built-in key, with the deployment key plus VERSION_NUMBER and the salt as
 * prefix, then the JSON part alone against a co-signing key read from preferences or the default.
 * Certificates and the upload-certificate value are kept under TUConfiguration preference keys.
 * getSSLFactory chains getKeyStore and loadKeyStore into a TrustManagerFactory whose trust
 * managers come from the loaded store.
 */
package com.pritavex.utilities.security;

import android.content.Context;
import android.util.Base64;

import com.pritavex.utilities.TUConfiguration;
import com.pritavex.utilities.TUException;
import com.pritavex.utilities.ResourceIds;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.CertificateException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

public class TUSecurity {
	
	/**
	 * Base64 text of an X.509-encoded RSA public key, used for the outer check over the full
	 * response.
	 */
	private static final String defaultCertificate =
			"MIICIjANBgkqhkiG9w0BAQEFAAOCAg8AMIICCgKCAgEApFT5CClGFiJPF3rPDb9F"+
			"JatQ8fRw/S6ov/t/X/jr9YMD9gPY2TpRviJ7Z1z99tFYOJSKdUgbCVMIxhbqiV/h"+
			"/1Z/QfGSmxWnLIwxgODSezH6M9EJ0OhIIUbWcCVf/ejWv4nD6d3QZyI1uRy7AgGA"+
			"cl7cdk72ri5ibSZ8WqOopM6f2hFFSqcRNI+FdRSGpsfel9GSO9lf9oacMJVl1YuA"+
			"xaq4xF7p7/0jvITnEVfDcJ9yBQd46RXWAA932D/htYDLqYgM4MweW08HiakZXaqG"+
			"tMzdtxtlzDnz9beQklpQH64IBkDbOBk9qVmOBcxpEo8hgU0T3dmCVqaSuStr/nS7"+
			"E4rhs+frszY3f+JZMR0GHy7rkswvahBHEkd/DGj1KmSQPKQoNuoPPPnToMEqhQCD"+
			"zmQzxEeT0H1+KdD933SYkRGpnUDVs1H99TBcoHORL7R9JtHRWW31sTx3LaZMHNAO"+
			"55Ya1vHzJE1ARbBj9zxlo3W9jDQuFyIF1yVux4lO8mqWJrzDj53LgnzUbxhiJe7a"+
			"xOOl2qQ0ytl7SacARfF1ZtU5hI0uI/u70akZiQFZab7j43n/Ohtopcktehl5hLEH" +
			"nGgCb3vIm2uWRHMRSKOLw9HJKmVg3GjAtjlRyjcg3W+OMfiUlMlS7lTYXnLBqRme" +
			"wXbEezLGiveZjm5WBjajoBkCAwEAAQ==";
	
	private static final String sharedPreferenceGetCertificate = "GetCertificate";

    // Suffix appended to the deployment key for the signature check.
    public static final String VERSION_NUMBER = "_4";
	 
	/**
	 * Fallback co-signing key used by getCertificate when no non-empty certificate is stored; it
	 * is not final, so code in this package can replace it.
	 */
	static String DefaultCoSigningCertificate =
			"MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAqns8TpoJkrcvZX4AZa33W/4NSdagbgi5VBBSwB1WUu1vq/Clx4RQb6tZCxEfBd9upYDEnETxfj/Vqw0KkmIq5+4/60NXFrX2Rde8uuv+Bh3ikHqI+SjFAmQlZrl9jftpjenGQHQcGvjzN3WaY8hwXGzCJl9S2jtzP5kVGLg677gRc0ctCEYonBiwCgnGJJx78K5iSY/DLCrCRkxGddQU0T4qY16xejp0FA/h8yAE9u60vtsbLt0k4ihqKTy8FogdrBHiglDycZkGGvptI8AJJxRDPVZ2HDIl9NmjunMZxSbi4Ytw7UFUWyvxCIZKIuL40DK6Aa83pRUpj9NUN+xC0QIDAQAB";

	private static String sharedPreferenceGetNonTutelaUploadCertificate = "GetNonTutelaUploadCertificate";
	
	// Verifies an SHA256withRSA signature over the body with the given X.509 encoded public key.
    private static boolean verifySignature(byte[] bodyBytes, byte[] pubKeyBytes, byte[] totalBytes){
    	
		// Every key-parsing or verification exception caught here yields false, so a malformed key
		// looks the same to callers as a signature that does not match.
		try {
			X509EncodedKeySpec pubKeySpec = new X509EncodedKeySpec(pubKeyBytes);
			KeyFactory kf = KeyFactory.getInstance("RSA");
			PublicKey publicKey = kf.generatePublic(pubKeySpec);
	    	Signature signChecker = Signature.getInstance("SHA256withRSA");
	    	signChecker.initVerify(publicKey);
	    	signChecker.update(bodyBytes, 0, bodyBytes.length);
	    	return signChecker.verify(totalBytes);
		}
		catch (NoSuchAlgorithmException e) {}
		catch (InvalidKeySpecException e) {}
		catch (InvalidKeyException e) {}
		catch (SignatureException e) {}
    	return false; 
    	
    }
    
    // THIS METHOD SHOULD ALMOST NEVER BE CALLED INDEPENDENTLY, USE PASSESSECURITYCHECK TO GET THE CORRECT CERTIFICATE AND BEHAVIORS.
    public static boolean checkSignature(String deploymentKey, String bodyString ,String certificate, String salt, String signatureHeader) throws TUException {

    	// Standard check
    	byte[] bodyOfResponseInBytes;
    	byte[] bodyBytes;
		try {

            // A null argument throws TUException instead of returning false, and
            // passesSecurityCheck passes that exception on to its caller.
            if(deploymentKey == null || bodyString == null || certificate == null || salt == null || signatureHeader == null)
                throw new TUException("Device has failed security check");

            // certificate must be Base64 text; android Base64.decode throws
            // IllegalArgumentException on bad input, which this method does not catch.
            byte[] certificateBytes = Base64.decode(certificate, 0);
			bodyOfResponseInBytes = bodyString.getBytes("UTF-8");
            //Encode the deployment key and decode it back to a byte array.
            byte[] prefixDK = TUConversions.decode(TUConversions.encode(deploymentKey.getBytes("UTF-8")));
            byte[] prefixBytes = TUConversions.decode(salt);
            // The signed message is deployment-key bytes, then salt bytes, then the UTF-8 body, in
            // that order; the buffer is sized to the exact total, and changing the order makes
            // every valid signature fail.
            ByteArrayOutputStream baos = new ByteArrayOutputStream(prefixDK.length + prefixBytes.length + bodyOfResponseInBytes.length);
            baos.write(prefixDK,0,prefixDK.length);
            baos.write(prefixBytes,0,prefixBytes.length);
            baos.write(bodyOfResponseInBytes,0, bodyOfResponseInBytes.length);
            // Prefix with encoded deploymentKey and byte decoded salt
            bodyBytes = baos.toByteArray();
            byte[] sigBytes = TUConversions.hexStringToByteArray(signatureHeader);
			return verifySignature(bodyBytes, certificateBytes, sigBytes);
		} catch (UnsupportedEncodingException e) {
			return false;
		}
    }

    // This is the main method for testing security, the salt is required to prefix the body for a signature check.
    public static boolean passesSecurityCheck(Context cont, String deploymentKey, String newConfig, String encodedSanitizedSalt, String signature) throws TUException {
        // Outer check over the entire newConfig, co-signature included; for a deployment key "abc"
        // the prefix is built from "abc_4".
        boolean success = TUSecurity.checkSignature(deploymentKey + VERSION_NUMBER, newConfig, defaultCertificate, encodedSanitizedSalt, signature);
        if(!success)
            return false;

        // Get Certificate and do the standard check on the JSON portion of the response.
        String certificate = getCertificate(cont);

        // Everything up to and including the last '}' is the JSON, and the rest is the
        // co-signature. Example: for {"a":1}ABCD lastIndexOf gives 6, so jsonLength is 7, json is
        // {"a":1} and the signature is ABCD. With no '}' at all, jsonLength is 0, json is empty
        // and the whole string is taken as the signature.
        int jsonLength = newConfig.lastIndexOf("}") +1;

        String json = newConfig.substring(0, jsonLength);
        String cosigningSignature = newConfig.substring(jsonLength, newConfig.length());

        // Empty strings rather than nulls for deployment key and salt keep checkSignature's null
        // check from throwing.
        success = TUSecurity.checkSignature("", json, certificate, "", cosigningSignature);
        return success;
    }

    private static String getCertificate(Context cont){
        // use the stored certificate if we have one, otherwise use the default one.
        String certificate = TUConfiguration.getValueFromPreferenceKey(cont, sharedPreferenceGetCertificate);
        // An empty stored value counts as missing and falls back to the default.
        if(certificate != null && !certificate.equals("")){
            return certificate;
        }
        else{
            return DefaultCoSigningCertificate;
        }
    }

    /**
     * Changes the co-signing key used by later passesSecurityCheck calls; removeCertificate
     * reverts them to the default.
     */
    public static void setCertificate(Context cont, String cert){
        TUConfiguration.setValueFromPreferenceKey(cont, sharedPreferenceGetCertificate, cert);
    }

    public static void removeCertificate(Context cont){
        TUConfiguration.removeValueFromPreferenceKey(cont, sharedPreferenceGetCertificate);
    }

    /**
     * Returns null, not an empty string, when nothing usable is stored.
     */
    public static String getNonTutelaUploadDataCertificate(Context cont){
    	String certificate = TUConfiguration.getValueFromPreferenceKey(cont, sharedPreferenceGetNonTutelaUploadCertificate);
    	if(certificate != null && !certificate.equals("")){
    		return certificate;
    	}
    	else{
    		return null;
    	}
    }
    
    /**
     * Stores the int as decimal text, e.g. 3 becomes "3", so the getter above returns a string.
     */
    public static void setNonTutelaUploadCertificate(Context cont, int cert){
    	TUConfiguration.setValueFromPreferenceKey(cont, sharedPreferenceGetNonTutelaUploadCertificate, String.valueOf(cert));
    }
	
	/**
	 * Returns null when the BKS type is unavailable, because the exception is swallowed; a
	 * returned store is still unloaded until loadKeyStore runs.
	 */
	public static KeyStore getKeyStore() {
		KeyStore keyStore = null;
		try {
	         keyStore = KeyStore.getInstance("BKS");
        }
	    catch (KeyStoreException e) {}
	    return keyStore;
	}
	  
	/**
	 * When inputCert is null the store is looked for first as a classpath resource, then as a raw
	 * resource found by name, then as ResourceIds.XmlIds.xmlSlot03; any exception while locating
	 * it becomes TUException.
	 */
	public static KeyStore loadKeyStore(Context cont, KeyStore key, String password, InputStream inputCert) 
			throws TUException, NoSuchAlgorithmException, CertificateException, IOException {
		
		InputStream in = null;
		try{
			//Attempt to load from file here.
			if(inputCert == null) {
                URL keystoreURL = TUSecurity.class.getClassLoader().getResource("tutelastore.bks");
                if(keystoreURL == null){
                    // getIdentifier returns 0 when no raw resource has that name, which leads to
                    // the fixed fallback resource.
                    int storeId = cont.getApplicationContext().getResources().getIdentifier("tutelastore", "raw", cont.getApplicationContext().getPackageName());
                    in = storeId == 0 ? null : cont.getResources().openRawResource(storeId);
                    if(in == null){
                        in = cont.getResources().openRawResource(ResourceIds.XmlIds.xmlSlot03);
                    }
                }else{
                    in = keystoreURL.openStream();
                }
			} else {
				in = inputCert;
			}
		}catch(Exception e){
			//Throw an error here if we can't load anything.
			throw new TUException("The Certificate provided with this SDK has failed, Please update SDK to fix issue");
		}
		char[] pass;
		if (password != null)
		    pass = password.toCharArray();
		else {
            pass = "".toCharArray();
        }
        try {
            // The stream is closed even if load throws, including a caller-supplied inputCert, so
            // that stream cannot be reused afterwards.
            key.load(in, pass);
        } finally {
            in.close();
        }
        return key;
    }
	
	public static SSLSocketFactory getSSLFactory(Context thisContext, InputStream in) throws Exception {
		KeyStore key = loadKeyStore(thisContext, getKeyStore(), "", in);
	    TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
	    tmf.init(key);
	    SSLContext ctx = SSLContext.getInstance("TLS");
	    // Null key managers mean no client certificate is offered; the null SecureRandom selects
	    // the default source.
	    ctx.init(null, tmf.getTrustManagers(), null);
	    SSLSocketFactory sslFactory = ctx.getSocketFactory();
	    return sslFactory;
    }

    
}
