/*
 * Holds the outcome of one order in four fields that cannot change, filled through the nested
 * Builder. Each Builder setter stores one value and returns the builder, so calls chain; build
 * passes the builder to the private constructor, which copies the values into final fields.
 * Strings left unset on the builder read back as null.
 */
package com.vivo.unionsdk.open;

/**
 * The outcome of one order as handed to VivoPayCallback and MissOrderEventHandler.
 */
public class OrderResultInfo {
    private final String mCpOrderNumber;
    private final String mTransNo;
    private final String mProductPrice;
    private final int mResultCode;

    /**
     * Only Builder.build reaches this constructor. Because it copies the values, later setter
     * calls on the same Builder do not change an instance already built.
     */
    private OrderResultInfo(Builder builder) {
        mCpOrderNumber = builder.mCpOrderNumber;
        mTransNo = builder.mTransNo;
        mProductPrice = builder.mProductPrice;
        mResultCode = builder.mResultCode;
    }

    public String getCpOrderNumber() {
        return mCpOrderNumber;
    }

    public String getTransNo() {
        return mTransNo;
    }

    public String getProductPrice() {
        return mProductPrice;
    }

    /**
     * 0 for a paid order; PayManager gives -1 when the cashier closed without a result.
     */
    public int getResultCode() {
        return mResultCode;
    }

    public static class Builder {
        private String mCpOrderNumber;
        private String mTransNo;
        private String mProductPrice;
        /**
         * Stays 0 when resultCode is never called, which is the same value getResultCode reports
         * for a paid order.
         */
        private int mResultCode;

        public Builder cpOrderNumber(String cpOrderNumber) {
            this.mCpOrderNumber = cpOrderNumber;
            return this;
        }

        public Builder transNo(String transNo) {
            this.mTransNo = transNo;
            return this;
        }

        public Builder productPrice(String productPrice) {
            this.mProductPrice = productPrice;
            return this;
        }

        public Builder resultCode(int resultCode) {
            this.mResultCode = resultCode;
            return this;
        }

        /**
         * Each call returns a new instance, so one Builder can produce several results, each
         * holding the values set at the time of its call.
         */
        public OrderResultInfo build() {
            return new OrderResultInfo(this);
        }
    }
}
