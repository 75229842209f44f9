package com.daldato.appupdate;

import java.util.Map;

/**
 * Extra parameters sent with an update check.
 */
public abstract class BaseParams {

    /**
     * Subclasses return name-value pairs. The Map is raw, so no key or value types are enforced.
     */
    public abstract Map toMap();
}
