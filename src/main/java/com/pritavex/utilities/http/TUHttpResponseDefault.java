package com.pritavex.utilities.http;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <p>
 * Simply a POJO for holding the response information returned from
 * an HTTP Request
 * </p>
 *
 */
public class TUHttpResponseDefault implements TUHttpResponse {

    /**
     * The response code
     */
    private final int responseCode;

    /**
     * All of the HTTP headers returned from the request
     */
    private final Map<String, List<String>> headers;

    /**
     * The body of the HTTP response as a byte []
     */
    private final byte[] body;

    /**
     * Constructs a new response from the given parameters
     *
     * @param responseCodeIn The response code
     * @param headersIn      All of the headers returned from the server
     * @param bodyIn         The body of the HTTP response as a byte []
     */
    public TUHttpResponseDefault(final int responseCodeIn, final Map<String, List<String>> headersIn, final byte[] bodyIn) {
        responseCode = responseCodeIn;
        // The header map is kept as given, and getHeaders returns that same map.
        headers = headersIn;
        // The body is cloned so later changes to the caller's array do not reach this response. A
        // null body throws here.
        body = bodyIn.clone();
    }

    @Override
    public int getResponseCode() {
        return responseCode;
    }

    @Override
    public Map<String, List<String>> getHeaders() {
        return headers;
    }

    @Override
    public byte[] getBody() {
        // A copy is returned so callers cannot change the stored body.
        return body.clone();
    }

    @Override
    public String getBodyAsString() {
        // The stored array can be passed directly because building a String copies the bytes.
        return StandardByteProcessing.getString(body);
    }

    @Override
    public int describeContents() {
        // There are no file descriptors in the parcel, so this is 0.
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel out, final int flags) {
        out.writeInt(responseCode);
        final Bundle mapBundle = new Bundle();
        // Each list is copied into an ArrayList because Bundle stores string lists only as
        // ArrayList.
        for (final Map.Entry<String, List<String>> ent : headers.entrySet()) {
            mapBundle.putStringArrayList(ent.getKey(), new ArrayList<>(ent.getValue()));
        }
        // The write order is code, headers, body length, body. The Parcel constructor must read
        // them back in the same order.
        out.writeBundle(mapBundle);
        // The length comes first because readByteArray fills an existing array and needs its size
        // to match.
        out.writeInt(body.length);
        out.writeByteArray(body);
    }

    public static final Parcelable.Creator<TUHttpResponseDefault> CREATOR = new Parcelable.Creator<TUHttpResponseDefault>() {
        public TUHttpResponseDefault createFromParcel(final Parcel in) {
            return new TUHttpResponseDefault(in);
        }

        public TUHttpResponseDefault[] newArray(final int size) {
            return new TUHttpResponseDefault[size];
        }
    };

    private TUHttpResponseDefault(final Parcel in) {
        this.responseCode = in.readInt();
        Bundle theBundle = in.readBundle(this.getClass().getClassLoader());
        this.headers = new HashMap<>();
        for (final String key : theBundle.keySet()) {
            // Headers come back as a HashMap, so the original map type and key order are not kept.
            this.headers.put(key, theBundle.getStringArrayList(key));
        }
        final int len = in.readInt();
        this.body = new byte[len];
        in.readByteArray(this.body);
    }


}
