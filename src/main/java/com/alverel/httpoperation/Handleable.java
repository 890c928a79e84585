package com.alverel.httpoperation;

import android.os.Bundle;

import java.io.InputStream;

/**
 * Turns a response into a HandledResult; implementations need a public no-argument constructor.
 */
public interface Handleable {

    /**
     * 1: the body as a string, 2: the body as a stream, 3: an object.
     */
    int getContentType();

    /**
     * Used for content type 2, with the body as an unread stream.
     */
    HandledResult handle(InputStream is, Bundle extras, AbstractOperation op);

    /**
     * Used for content type 1.
     */
    HandledResult handle(String result, Bundle extras, AbstractOperation op);

    /**
     * Used for content type 3.
     */
    HandledResult handle(Object obj, Bundle extras, AbstractOperation op);
}
