/*
 * Describes one payment in two steps. Builder collects eleven string fields plus free key-value
 * pairs, and build passes it to the constructor, which copies them all and takes a fresh copy of
 * the extra map. toMapParams then puts everything into a new map under the request keys. Each call
 * returns a separate map, so the caller can change it without touching this object. getExtraMap,
 * however, returns the instance's own map, so changes made through it show up in later toMapParams
 * results.
 */
package com.vivo.unionsdk.open;

import java.util.HashMap;
import java.util.Map;

/**
 * One payment as the game describes it. Built with Builder; the fields go to the cashier through
 * toMapParams.
 */
public class VivoPayInfo extends BaseInfo {
    /**
     * Request keys used by toMapParams. Some differ from the field names: mTransNo goes out as
     * "orderNumber", mVivoSignature as "vivoSignature" and mExtUid as "extuid".
     */
    private static final String PAY_PARAMS_KEY_APPID = "appId";
    private static final String PAY_PARAMS_KEY_CP_ORDERNO = "cpOrderNumber";
    private static final String PAY_PARAMS_KEY_TRANSNO = "orderNumber";
    private static final String PAY_PARAMS_KEY_PRODUCT_NAME = "productName";
    private static final String PAY_PARAMS_KEY_PRODUCT_DESC = "productDesc";
    private static final String PAY_PARAMS_KEY_ORDER_AMOUNT = "orderAmount";
    private static final String PAY_PARAMS_KEY_SIGNATURE = "vivoSignature";
    private static final String PAY_PARAMS_KEY_EXTUID = "extuid";
    private static final String PAY_PARAMS_KEY_NOTIFY_URL = "notifyUrl";
    private static final String PAY_PARAMS_KEY_EXPIRE_TIME = "expireTime";
    private static final String PAY_PARAMS_KEY_EXT_INFO = "extInfo";

    private String mAppId;
    private String mCpOrderNo;
    private String mTransNo;
    private String mProductName;
    private String mProductDesc;
    private String mOrderAmount;
    private String mVivoSignature;
    private String mExtUid;
    private String mNotifyUrl;
    private String mExpireTime;
    private String mExtInfo;
    /**
     * Never null, since the constructor always builds it from the builder's map.
     */
    private Map<String, String> mExtraMap;

    /**
     * Copies the builder's values, so later calls on the same Builder do not change this instance.
     */
    public VivoPayInfo(Builder builder) {
        mAppId = builder.mAppId;
        mCpOrderNo = builder.mCpOrderNo;
        mTransNo = builder.mTransNo;
        mProductName = builder.mProductName;
        mProductDesc = builder.mProductDesc;
        mOrderAmount = builder.mOrderAmount;
        mVivoSignature = builder.mVivoSignature;
        mExtUid = builder.mExtUid;
        mNotifyUrl = builder.mNotifyUrl;
        mExpireTime = builder.mExpireTime;
        mExtInfo = builder.mExtInfo;
        // builder.mExtraMap is final and created when the Builder is, so this copy never meets a
        // null map.
        mExtraMap = new HashMap<String, String>(builder.mExtraMap);
    }

    public String getAppId() {
        return mAppId;
    }

    public String getCpOrderNo() {
        return mCpOrderNo;
    }

    public String getTransNo() {
        return mTransNo;
    }

    public String getProductName() {
        return mProductName;
    }

    public String getProductDesc() {
        return mProductDesc;
    }

    public String getOrderAmount() {
        return mOrderAmount;
    }

    public String getVivoSignature() {
        return mVivoSignature;
    }

    public String getExtUid() {
        return mExtUid;
    }

    public String getNotifyUrl() {
        return mNotifyUrl;
    }

    public String getExpireTime() {
        return mExpireTime;
    }

    public String getExtInfo() {
        return mExtInfo;
    }

    /**
     * The pairs added with Builder.appendExtParams, e.g. "subPkgName".
     */
    public Map<String, String> getExtraMap() {
        // The returned map is the instance's own, not a copy, and toMapParams starts from it.
        return mExtraMap;
    }

    /**
     * The extra pairs first, then each field under its request key, so a field wins over an extra
     * pair of the same name. Unset fields are put as null values.
     */
    @Override
    public Map<String, String> toMapParams() {
        // For example, extras {appId=x, subPkgName=p} with mAppId "a" give appId=a and
        // subPkgName=p, plus the other ten field keys. The result always holds at least these
        // eleven keys.
        Map<String, String> params = new HashMap<String, String>(mExtraMap);
        params.put(PAY_PARAMS_KEY_APPID, mAppId);
        params.put(PAY_PARAMS_KEY_CP_ORDERNO, mCpOrderNo);
        params.put(PAY_PARAMS_KEY_TRANSNO, mTransNo);
        params.put(PAY_PARAMS_KEY_PRODUCT_NAME, mProductName);
        params.put(PAY_PARAMS_KEY_PRODUCT_DESC, mProductDesc);
        params.put(PAY_PARAMS_KEY_ORDER_AMOUNT, mOrderAmount);
        params.put(PAY_PARAMS_KEY_SIGNATURE, mVivoSignature);
        params.put(PAY_PARAMS_KEY_EXTUID, mExtUid);
        params.put(PAY_PARAMS_KEY_NOTIFY_URL, mNotifyUrl);
        params.put(PAY_PARAMS_KEY_EXPIRE_TIME, mExpireTime);
        params.put(PAY_PARAMS_KEY_EXT_INFO, mExtInfo);
        // A new map on every call, so edits to it do not reach this object or its extra map.
        return params;
    }

    /**
     * The setters only store the value and return this for chaining. Nothing is checked, so build
     * succeeds with any field unset, and that field is then sent as null.
     */
    public static class Builder {
        private String mAppId;
        private String mCpOrderNo;
        private String mTransNo;
        private String mProductName;
        private String mProductDesc;
        private String mOrderAmount;
        private String mVivoSignature;
        private String mExtUid;
        private String mNotifyUrl;
        private String mExpireTime;
        private String mExtInfo;
        /**
         * Created with the builder and never replaced, so appendExtParams always has a map to
         * write into.
         */
        private final Map<String, String> mExtraMap = new HashMap<String, String>();

        public Builder setAppId(String appId) {
            this.mAppId = appId;
            return this;
        }

        public Builder setCpOrderNo(String cpOrderNo) {
            this.mCpOrderNo = cpOrderNo;
            return this;
        }

        /**
         * The order number the pay server issued, when the game has one; it is sent as
         * "orderNumber".
         */
        public Builder setTransNo(String transNo) {
            this.mTransNo = transNo;
            return this;
        }

        public Builder setProductName(String productName) {
            this.mProductName = productName;
            return this;
        }

        public Builder setProductDesc(String productDesc) {
            this.mProductDesc = productDesc;
            return this;
        }

        public Builder setOrderAmount(String orderAmount) {
            this.mOrderAmount = orderAmount;
            return this;
        }

        public Builder setVivoSignature(String vivoSignature) {
            this.mVivoSignature = vivoSignature;
            return this;
        }

        public Builder setExtUid(String extUid) {
            this.mExtUid = extUid;
            return this;
        }

        public Builder setNotifyUrl(String notifyUrl) {
            this.mNotifyUrl = notifyUrl;
            return this;
        }

        public Builder setExpireTime(String expireTime) {
            this.mExpireTime = expireTime;
            return this;
        }

        public Builder setExtInfo(String extInfo) {
            this.mExtInfo = extInfo;
            return this;
        }

        /**
         * A later value for the same key replaces the earlier one.
         */
        public Builder appendExtParams(String key, String value) {
            // HashMap accepts null keys and values here. A key that equals a field's request key,
            // such as "appId", is kept in the extra map but overwritten in toMapParams.
            mExtraMap.put(key, value);
            return this;
        }

        /**
         * The Builder stays usable after this call, and further changes affect only instances
         * built later.
         */
        public VivoPayInfo build() {
            return new VivoPayInfo(this);
        }
    }
}
