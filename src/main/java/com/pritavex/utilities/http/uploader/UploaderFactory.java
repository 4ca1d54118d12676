package com.pritavex.utilities.http.uploader;

/**
 * This class is used to fetch {@code Uploader} objects.
 */
public final class UploaderFactory { 
    
    /**
     * One HttpUploader is built when this class loads, so every upload shares it and its thread
     * pool.
     */
    private static final Uploader instance = new HttpUploader();
    
    private UploaderFactory(){
        //Factory constructor.
    }
    
    /**
     * @return an Uploader implementation.
     */
    public static Uploader getInstance(){
        return instance;
    }
}
