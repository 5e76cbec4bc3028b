/*
 * Stand-in for the certificate SDK of account opening (the CA's key store on the phone). It does the work for
 * real on the JVM and keeps its state in the app's preferences:
 * setPassword makes an RSA key pair and returns its public key (what the server certifies), or "-1" for an
 * empty password; saveCert keeps the certificate issued for a serial number ("0"; "-1" without a key or
 * with nothing to keep); checkSn answers "0" when a certificate for the number is kept, else "-2";
 * sign signs the text with the private key (SHA1withRSA, Base64), or answers "-101" without a key,
 * "-102" without a certificate for the number, "-103" when signing fails.
 */
package com.beldavia.app.sjkh.handle;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

public class CertHandle {

	private static final String KEY_PRIVATE = "privateKey";
	private static final String CERT_PREFIX = "cert_";

	private final SharedPreferences store;

	public CertHandle(Context context) {
		store = context.getSharedPreferences("sjkh_cert", Context.MODE_PRIVATE);
	}

	public String setPassword(String pass) {
		if (pass == null || pass.length() == 0) {
			return "-1";
		}
		try {
			KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
			generator.initialize(1024);
			KeyPair pair = generator.generateKeyPair();
			store.edit().putString(KEY_PRIVATE, Base64.encodeToString(pair.getPrivate().getEncoded(), Base64.NO_WRAP))
					.commit();
			return Base64.encodeToString(pair.getPublic().getEncoded(), Base64.NO_WRAP);
		} catch (Exception e) {
			e.printStackTrace();
			return "-1";
		}
	}

	public String saveCert(String sn, String cert) {
		if (sn == null || cert == null || cert.length() == 0 || !store.contains(KEY_PRIVATE)) {
			return "-1";
		}
		store.edit().putString(CERT_PREFIX + sn, cert).commit();
		return "0";
	}

	public String checkSn(String sn) {
		return store.contains(CERT_PREFIX + sn) ? "0" : "-2";
	}

	public String sign(String sn, String text) {
		String key = store.getString(KEY_PRIVATE, null);
		if (key == null) {
			return "-101";
		}
		if (!store.contains(CERT_PREFIX + sn)) {
			return "-102";
		}
		try {
			PrivateKey privateKey = KeyFactory.getInstance("RSA").generatePrivate(
					new PKCS8EncodedKeySpec(Base64.decode(key, Base64.NO_WRAP)));
			Signature signature = Signature.getInstance("SHA1withRSA");
			signature.initSign(privateKey);
			signature.update(text.getBytes("UTF-8"));
			return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
		} catch (Exception e) {
			e.printStackTrace();
			return "-103";
		}
	}
}
