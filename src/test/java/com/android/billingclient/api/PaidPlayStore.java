package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Base64;
import java.util.UUID;

/**
 * For tests only: sets the Play Billing stand-in (stubs/) to paid, or gives the user a purchase made
 * outside the app (e.g. a pre-registration reward). It lies in the stand-in's package among the
 * tests, so that nothing but test code can do so.
 */
public final class PaidPlayStore {
    private static KeyPair signingKey;

    /** The user pays for each purchase launched from now on. */
    public static void setPaid() {
        BillingClient.payer = (packageName, params) -> purchase(packageName, params.skuDetails.getSku(),
                params.obfuscatedAccountId, params.obfuscatedProfileId);
    }

    /** The user owns sku, bought or rewarded outside the app. */
    public static Purchase own(String packageName, String sku) {
        Purchase purchase = purchase(packageName, sku, null, null);
        BillingClient.owned.add(purchase);
        return purchase;
    }

    /** Back to the unpaid store where the user owns nothing. */
    public static void reset() {
        BillingClient.payer = null;
        BillingClient.owned.clear();
    }

    private static Purchase purchase(String packageName, String sku, String accountId, String profileId) {
        try {
            JSONObject json = new JSONObject();
            json.put("orderId", "GPA." + UUID.randomUUID());
            json.put("packageName", packageName);
            json.put("productId", sku);
            json.put("purchaseTime", System.currentTimeMillis());
            json.put("purchaseState", 0);
            json.put("purchaseToken", UUID.randomUUID().toString());
            json.put("quantity", 1);
            json.put("acknowledged", false);
            json.putOpt("obfuscatedAccountId", accountId);
            json.putOpt("obfuscatedProfileId", profileId);
            String text = json.toString();
            return new Purchase(text, sign(text));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The store signs each purchase's JSON (SHA1withRSA, Base64) with its own key. */
    private static synchronized String sign(String data) {
        try {
            if (signingKey == null) {
                KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
                generator.initialize(2048);
                signingKey = generator.generateKeyPair();
            }
            Signature signature = Signature.getInstance("SHA1withRSA");
            signature.initSign(signingKey.getPrivate());
            signature.update(data.getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(signature.sign());
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
