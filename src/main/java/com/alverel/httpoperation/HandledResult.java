package com.alverel.httpoperation;

/**
 * What a Handleable made of a response.
 */
public class HandledResult {
    /**
     * Whatever the Handleable built; readers cast it back to that type, e.g. LxsParser's
     * List<LxsBean>.
     */
    public Object obj;

    public HandledResult(Object obj) {
        this.obj = obj;
    }
}
