package com.vivo.unionsdk.open;

/**
 * Constants of the public API.
 */
public class VivoConstants {
    /**
     * Targets of ISdkClient.jumpTo.
     */
    public enum JumpType {
        COMMUNITY,
        GIFT,
        SECRETARY,
        PERSONAL_CENTER
    }
}
