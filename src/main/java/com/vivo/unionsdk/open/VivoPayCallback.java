package com.vivo.unionsdk.open;

/**
 * Result of one payment: 0 success, other codes failure (-1 when the page closed without a result).
 */
public interface VivoPayCallback {
    void onVivoPayResult(int resultCode, OrderResultInfo orderResultInfo);
}
