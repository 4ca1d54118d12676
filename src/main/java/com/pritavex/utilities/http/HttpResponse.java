package com.pritavex.utilities.http;

import android.os.Parcelable;

import java.util.List;
import java.util.Map;

/**
 * Contains information about an HTTP response, including the response code, any
 * headers that were returned and the body that was returned.
 */
public interface HttpResponse extends Parcelable{
    
    /**
     * @return the response code received. 
     */
    int getResponseCode();
    
    /**
     * @return the headers that were received.
     */
    Map<String, List<String>> getHeaders();
    
    /**
     * @return the body that was received.
     */
    byte[] getBody();
    
    /**
     * @return the body as a string.
     */
    String getBodyAsString();
}
