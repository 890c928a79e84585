package com.alverel.httpoperation;

import android.os.Bundle;

import java.io.IOException;

/**
 * Callbacks of one operation, run on the dispatcher's Handler thread.
 */
public interface OperationListener {

    void onResult(long id, Bundle extras, HandledResult result);

    void onError(long id, Bundle extras, Exception e);

    /**
     * Chosen over onError(Exception) when the argument's static type is IOException.
     */
    void onError(long id, Bundle extras, IOException e);

    void onStateChanged(long id, Bundle extras, int what, Object obj);

    void onNotOkay(long id, Bundle extras, int statusCode, String results);
}
