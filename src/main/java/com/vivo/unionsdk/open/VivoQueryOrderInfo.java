/*
 * Collects the parameters of an order query, filled in through the nested Builder and copied into
 * an immutable-by-API object on build(). check() reports whether the six required values are
 * present. toMapParams() flattens all eight values into request key/value pairs. Nothing validates
 * the values on the way in, so callers are expected to call check() before sending the map.
 */
package com.vivo.unionsdk.open;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 *  query orderInfo
 */

public class VivoQueryOrderInfo extends BaseInfo implements LegalModel{
    // ---- Required fields

    // cpos appid
    private String mAppId;

    // cp code
    private String mCpId;

    // order price
    private String mProductPrice;

    // cp order number
    private String mCpOrderNumber;

    // order number
    private String mTransNo;

    // signature
    private String mSignature;

    // ---- Optional fields

    // signature method
    private String mSignMethod;

    // interface version
    private String mVersion;

    // ---- Request parameters

    private static final String PAY_PARAMS_KEY_CP_ORDERNO = "cpOrderNumber";

    /**
     * The request keys differ from the field names: mTransNo goes out as "orderNumber" and
     * mProductPrice as "orderAmount".
     */
    private static final String PAY_PARAMS_KEY_TRANSNO = "orderNumber";

    private static final String PAY_PARAMS_KEY_PRODUCT_PRICE = "orderAmount";

    // request
    private static final String PAY_PARAMS_KEY_APPID = "appId";

    private static final String PAY_PARAMS_KEY_CPID = "cpId";

    private static final String PAY_PARAMS_KEY_SIGNATURE = "signature";

    private static final String PAY_PARAMS_KEY_SIGN_METHOD = "signMethod";

    private static final String PAY_PARAMS_KEY_VERSION = "version";


    /**
     * Copies the builder's fields as they are, with no validation, so a built instance may still
     * lack required values until check() confirms them.
     */
    public VivoQueryOrderInfo(Builder builder) {
        mAppId = builder.mAppId;
        mCpId = builder.mCpId;
        mCpOrderNumber = builder.mCpOrderNumber;
        mTransNo = builder.mTransNo;
        mProductPrice = builder.mProductPrice;
        mSignature = builder.mSignature;
        mSignMethod = builder.mSignMethod;
        mVersion = builder.mVersion;
    }

    public String getVersion() {
        return mVersion;
    }

    public String getSignMethod() {
        return mSignMethod;
    }

    public String getSignature() {
        return mSignature;
    }

    public String getAppId() {
        return mAppId;
    }

    public String getCpId() {
        return mCpId;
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
     * All eight keys are always put, even when a value is null; HashMap accepts null values, so
     * unset fields appear as null entries rather than being left out.
     */
    public Map<String, String> toMapParams(){
        Map<String, String> params = new HashMap<String, String>();
        params.put(PAY_PARAMS_KEY_APPID, mAppId);
        params.put(PAY_PARAMS_KEY_PRODUCT_PRICE, mProductPrice);
        params.put(PAY_PARAMS_KEY_TRANSNO, mTransNo);
        params.put(PAY_PARAMS_KEY_CP_ORDERNO, mCpOrderNumber);
        params.put(PAY_PARAMS_KEY_CPID, mCpId);
        params.put(PAY_PARAMS_KEY_SIGNATURE, mSignature);
        params.put(PAY_PARAMS_KEY_SIGN_METHOD, mSignMethod);
        params.put(PAY_PARAMS_KEY_VERSION, mVersion);
        return params;
    }

    @Override
    public String toString() {
        // Leaves out signMethod and version but includes the signature value.
        return "appId = " + mAppId
                + " CpId = " + mCpId
                + " productPrice = " + mProductPrice
                + " transNo = " + mTransNo
                + " Signature = " + mSignature
                + " cpOrderNo = " + mCpOrderNumber;
    }

    @Override
    public boolean check() {
        // TextUtils.isEmpty treats both null and "" as empty. signMethod and version are not
        // checked. For example, new Builder("sig").appId("1").build() fails here because
        // cpOrderNumber is still null.
        if(TextUtils.isEmpty(mAppId) || TextUtils.isEmpty(mCpOrderNumber) || TextUtils.isEmpty(mProductPrice)
                || TextUtils.isEmpty(mTransNo) || TextUtils.isEmpty(mCpId) || TextUtils.isEmpty(mSignature)){
            return false;
        }
        return true;
    }

    public static class Builder {

        private String mAppId;
        private String mCpId;
        private String mProductPrice;
        private String mCpOrderNumber;
        private String mTransNo;
        private String mSignature;
        private String mSignMethod;
        private String mVersion;

        /**
         * The signature is the only value the constructor asks for. Version "1.0.0" and sign
         * method "MD5" are defaults that later calls to version() or signMethod() overwrite.
         */
        public Builder(String signature) {
            this.mSignature = signature;
            this.mVersion = "1.0.0";
            this.mSignMethod = "MD5";
        }

        public Builder version(String version) {
            this.mVersion = version;
            return this;
        }

        public Builder signMethod(String signMethod) {
            this.mSignMethod = signMethod;
            return this;
        }

        public Builder appId(String appId) {
            this.mAppId = appId;
            return this;
        }

        public Builder cpId(String cpId) {
            this.mCpId = cpId;
            return this;
        }

        public Builder cpOrderNumber(String cpOrder) {
            this.mCpOrderNumber = cpOrder;
            return this;
        }

        /**
         * orderNumber() fills mTransNo and orderAmount() below fills mProductPrice, matching the
         * request keys rather than the field names.
         */
        public Builder orderNumber(String transNO) {
            this.mTransNo = transNO;
            return this;
        }

        public Builder orderAmount(String price) {
            this.mProductPrice = price;
            return this;
        }

        /**
         * Does not call check(). Each call creates a new instance from the builder's current
         * values, so later setter calls do not affect objects already built.
         */
        public VivoQueryOrderInfo build() {
            return new VivoQueryOrderInfo(this);
        }
    }
}
