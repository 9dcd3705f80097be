package com.belrato.weather.utils;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Builds the auth query parameters that every weather API request carries: the API key, a
 * timestamp in seconds, and an HMAC-SHA256 signature of the api type and the timestamp, keyed
 * with the API key. The key comes from the system property weather.api.key; without it no key
 * and no signature are sent, and the service refuses the request.
 */
public final class WeatherSigner {
    private WeatherSigner() {
    }

    public static Map<String, String> getAuthParams(String apiType) {
        Map<String, String> params = new HashMap<>();
        // The timestamp is in seconds. The same string is both sent and signed, so the two always
        // match.
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        params.put("timestamp", timestamp);
        String apiKey = System.getProperty("weather.api.key");
        // An empty property counts as absent. Only the timestamp is sent then.
        if (apiKey != null && !apiKey.isEmpty()) {
            params.put("apikey", apiKey);
            // apiType and timestamp are joined with no separator: type "A" with timestamp "123"
            // signs "A123".
            params.put("signature", sign(apiKey, apiType + timestamp));
        }
        return params;
    }

    private static String sign(String key, String data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            StringBuilder hex = new StringBuilder();
            // Each byte becomes two lowercase hex digits, so the 32-byte MAC gives 64 characters.
            for (byte b : mac.doFinal(data.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException("HmacSHA256 is unavailable", e);
        }
    }
}
