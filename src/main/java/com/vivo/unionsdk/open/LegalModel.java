package com.vivo.unionsdk.open;

/**
 * Data that can tell whether its required fields are set.
 */
public interface LegalModel {
    boolean check();
}
