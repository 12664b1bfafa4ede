/*
 * A callback interface whose one method receives the community request outcome.
 */
package com.vivo.unionsdk.open;

/**
 * Result of requestCommunityInfo.
 */
public interface VivoCommunityCallback {
    void onCommunityResult(boolean success, String clientId, String data);
}
