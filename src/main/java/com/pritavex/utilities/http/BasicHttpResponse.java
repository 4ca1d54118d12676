/*
 * Holds an HTTP response's status code, header map and body bytes, and flattens them into an
 * Android Parcel so the response can travel inside a Bundle. writeToParcel writes the code, the
 * headers as a Bundle of string lists, the body length, and then the body bytes. The private
 * Parcel constructor reads them back in that same order, and CREATOR calls it.
 */
package com.pritavex.utilities.http;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The basic implementation of an HTTP response.
 */
public class BasicHttpResponse implements HttpResponse {
    
    private final int responseCode;
    private final Map<String, List<String>> headers;
    /**
     * Copied on the way in and on the way out, so callers never share this array.
     */
    private final byte[] body;
    
    public BasicHttpResponse(final int responseCodeIn,
            final Map<String, List<String>> headersIn, final byte[] bodyIn){
        responseCode = responseCodeIn;
        headers = headersIn;
        // bodyIn must be non-null, because clone is called on it; headersIn is kept by reference.
        body = bodyIn.clone();
    }
    
    /**
     * @return the response code received. 
     */
    @Override
    public int getResponseCode() {
        return responseCode;
    }

    /**
     * @return the headers that were received.
     */
    @Override
    public Map<String, List<String>> getHeaders() {
        return headers;
    }

    /**
     * @return the body that was received.
     */
    @Override
    public byte[] getBody() {
        return body.clone();
    }

	/**
	 * @return the body as a string.
	 */
	@Override
	public String getBodyAsString() {
		// The body is decoded as UTF-8, and an empty body yields "".
		return StreamUtils.bytesToString(body);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
        out.writeInt(responseCode);

		Bundle mapBundle = new Bundle();
		for (Map.Entry<String, List<String>> ent : headers.entrySet()){
			mapBundle.putStringArrayList(ent.getKey(), new ArrayList<String>(ent.getValue()));
		}
		out.writeBundle(mapBundle);

		// The length goes first so the reader can size the array before readByteArray fills it.
		out.writeInt(body.length);
		out.writeByteArray(body);
	}

	private BasicHttpResponse(final Parcel in) {
        responseCode = in.readInt();

		Bundle theBundle = in.readBundle(getClass().getClassLoader());
		// Headers come back as a new HashMap holding the lists that were stored in the Bundle.
		headers =  new HashMap<String, List<String>>();
		for(String key : theBundle.keySet()){
			headers.put(key, theBundle.getStringArrayList(key));
		}

		int len = in.readInt();
		body = new byte[len];
		in.readByteArray(body);
	}

	/**
	 * Android looks up this static field to rebuild instances, for example when ResultCallback
	 * reads the response out of a Bundle.
	 */
	public static final Parcelable.Creator<BasicHttpResponse> CREATOR
			= new Parcelable.Creator<BasicHttpResponse>() {
		@Override
		public BasicHttpResponse createFromParcel(Parcel in) {
			return new BasicHttpResponse(in);
		}

		@Override
		public BasicHttpResponse[] newArray(int size) {
			return new BasicHttpResponse[size];
		}
	};
}
