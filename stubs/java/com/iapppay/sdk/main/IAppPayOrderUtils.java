// Stand-in for the iapppay billing SDK's result check: verifies the stand-in IAppPay's signValue
// ({"data": ..., "sign": Base64 SHA256withRSA of data}) against a Base64 X.509 RSA public key.
package com.iapppay.sdk.main;

import android.util.Base64;

import org.json.JSONObject;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

public class IAppPayOrderUtils {

	/** false for unsigned, malformed or wrongly signed data, or an unusable key. */
	public static boolean checkPayResult(String signValue, String publicKey) {
		try {
			JSONObject object = new JSONObject(signValue);
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
					new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT)));
			Signature signature = Signature.getInstance("SHA256withRSA");
			signature.initVerify(key);
			signature.update(object.getString("data").getBytes("UTF-8"));
			return signature.verify(Base64.decode(object.getString("sign"), Base64.DEFAULT));
		} catch (Exception e) {
			return false;
		}
	}
}
