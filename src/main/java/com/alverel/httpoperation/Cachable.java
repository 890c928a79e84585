package com.alverel.httpoperation;

/**
 * Keeps a result whose listener is gone.
 */
public interface Cachable {

    /**
     * The result is kept under key.
     */
    void cache(String key, HandledResult result);
}
