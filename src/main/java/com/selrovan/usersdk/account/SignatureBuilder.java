/*
 * Collects named values in key order and hashes them, with a fixed suffix, into a request
 * signature.
 */
package com.selrovan.usersdk.account;

import com.selrovan.usersdk.utils.Hashing;

import java.util.TreeMap;

public class SignatureBuilder {

    /**
     * Created on the first put. A TreeMap keeps keys sorted, so the signed text does not depend on
     * call order, and a repeated key keeps only its last value.
     */
    private TreeMap<String, Object> params;

    public SignatureBuilder putClientTime(final long clientTime) {
        put("clientTime", clientTime);
        return this;
    }

    public SignatureBuilder putTicket(final String ticket) {
        put("ticket", ticket);
        return this;
    }

    public SignatureBuilder put(final String key, final Object value) {
        if (params == null) {
            params = new TreeMap<String, Object>();
        }
        params.put(key, value);
        return this;
    }

    /**
     * With clientTime 123 and ticket abc the hashed text is clientTime=123ticket=abc followed by
     * the suffix. Pairs have no separator, a null value appears as null, and the method throws if
     * nothing was put.
     */
    public String sign() {
        if (params == null) {
            throw new IllegalArgumentException("param map is empty");
        }
        final StringBuilder builder = new StringBuilder();
        for (final String key : params.keySet()) {
            builder.append(key).append("=").append(params.get(key));
        }
        builder.append("SIG_SECRET_PLACEHOLDER");
        return Hashing.hash(builder.toString());
    }
}
