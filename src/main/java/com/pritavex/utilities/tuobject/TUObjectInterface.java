package com.pritavex.utilities.tuobject;

/**
 * Notification that a TUObject has collected its fields.
 */
public interface TUObjectInterface {

    interface TUObjectCallback {
        void preparedTutelaObject(TUObject tuObject);
    }
}
