/*
 * Stand-in for Huawei Mobile Services' signing helper, doing the real work with java.security:
 * the content to sign is the entity's set fields but the signature, as key=value pairs sorted by
 * key and joined with '&'; signatures are SHA256withRSA in Base64, with Base64 keys (PKCS#8
 * private, X.509 public).
 */
package com.huawei.android.hms.agent.pay;

import android.util.Log;

import com.huawei.hms.support.api.entity.pay.OrderRequest;
import com.huawei.hms.support.api.entity.pay.PayReq;
import com.huawei.hms.support.api.pay.OrderResult;
import com.huawei.hms.support.api.pay.PayResultInfo;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;
import java.util.Map;
import java.util.TreeMap;

public final class PaySignUtil {
    private static final String ALGORITHM = "SHA256withRSA";

    public static String getStringForSign(PayReq req) {
        return contentOf(req);
    }

    public static String rsaSign(String content, String privateKey) {
        try {
            Signature signature = Signature.getInstance(ALGORITHM);
            signature.initSign(KeyFactory.getInstance("RSA")
                    .generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(privateKey))));
            signature.update(content.getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(signature.sign());
        } catch (Exception e) {
            Log.e("PaySignUtil", "rsaSign failed", e);
            return null;
        }
    }

    public static String calculateSignString(OrderRequest req, String privateKey) {
        return rsaSign(contentOf(req), privateKey);
    }

    public static boolean checkSign(PayResultInfo info, String publicKey) {
        return verify(contentOf(info), info.sign, publicKey);
    }

    public static boolean checkSign(OrderResult result, String publicKey) {
        return verify(contentOf(result), result.sign, publicKey);
    }

    private static boolean verify(String content, String sign, String publicKey) {
        try {
            Signature signature = Signature.getInstance(ALGORITHM);
            signature.initVerify(KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(publicKey))));
            signature.update(content.getBytes(StandardCharsets.UTF_8));
            return signature.verify(Base64.getDecoder().decode(sign));
        } catch (Exception e) {
            return false;
        }
    }

    private static String contentOf(Object entity) {
        Map<String, String> params = new TreeMap<String, String>();
        try {
            for (Field field : entity.getClass().getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) || "sign".equals(field.getName())) {
                    continue;
                }
                field.setAccessible(true);
                Object value = field.get(entity);
                if (value != null && !"".equals(value.toString())) {
                    params.put(field.getName(), value.toString());
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            sb.append(sb.length() == 0 ? "" : "&").append(entry.getKey()).append('=').append(entry.getValue());
        }
        return sb.toString();
    }
}
