package com.pritavex.utilities.http;

import android.os.Parcelable;

import java.util.List;
import java.util.Map;

/**
 * <p>
 * Simply an interface/POJO for holding the response information returned from
 * an HTTP Request
 * </p>
 *
 */
public interface TUHttpResponse extends Parcelable {

    /**
     * Gets the response code.
     *
     * @return The response code
     */
    int getResponseCode();

    /**
     * Returns all of the headers returned in the response
     *
     * @return All of the headers returned from the request
     */
    Map<String, List<String>> getHeaders();

    /**
     * Returns the body of the response as a byte [] in the same form as was sent by the server
     *
     * @return the body
     */
    byte[] getBody();

    /**
     * Returns the body of the response (interpreted as a UTF-8 String)
     *
     * @return the bodyAsString
     */
    String getBodyAsString();
}
