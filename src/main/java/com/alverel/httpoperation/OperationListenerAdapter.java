/*
 * Listener whose five callbacks all have empty bodies, so a subclass overrides only the ones it
 * needs and ignores every other report.
 */
package com.alverel.httpoperation;

import android.os.Bundle;

import java.io.IOException;

public class OperationListenerAdapter implements OperationListener {

    @Override
    public void onResult(long id, Bundle extras, HandledResult result) {
    }

    @Override
    public void onError(long id, Bundle extras, Exception e) {
    }

    @Override
    public void onStateChanged(long id, Bundle extras, int what, Object obj) {
    }

    @Override
    public void onNotOkay(long id, Bundle extras, int statusCode,
                          String results) {
    }

    /**
     * IOExceptions sent by operations arrive here, not at the Exception overload.
     */
    @Override
    public void onError(long id, Bundle extras, IOException e) {
    }
}
