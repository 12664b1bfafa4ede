package com.vivo.unionsdk.open;

import java.util.Map;

/**
 * Order data a game hands to the SDK, which sends it on as request parameters.
 */
public abstract class BaseInfo {
    /**
     * The fields under their request keys.
     */
    public abstract Map<String, String> toMapParams();
}
