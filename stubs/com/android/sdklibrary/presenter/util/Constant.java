// Stand-in for the KDF card-store SDK: its configuration and session, kept in memory.
package com.android.sdklibrary.presenter.util;

public class Constant {

    public static final SdkInstance sdkInstance = new SdkInstance();

    public static class SdkInstance {
        private String cipherText;
        private String appKey;
        private String token;
        private String uid;
        private String thirdPartyUid;
        private String openUserID;
        private double shareRate;
        private String bonusRate;
        private String partnerCustNo;
        private String showType;
        private boolean share;

        public String getCipherText() {
            return cipherText;
        }

        public void setEncrypt(String cipherText) {
            this.cipherText = cipherText;
        }

        public String getAppKey() {
            return appKey;
        }

        public void setAppKey(String appKey) {
            this.appKey = appKey;
        }

        public String getToken() {
            return token;
        }

        public void setToken(String token) {
            this.token = token;
        }

        public String getUid() {
            return uid;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        public String getThirdPartyUid() {
            return thirdPartyUid;
        }

        public void setThirdPartyUid(String thirdPartyUid) {
            this.thirdPartyUid = thirdPartyUid;
        }

        public String getOpenUserID() {
            return openUserID;
        }

        public void setOpenUserID(String openUserID) {
            this.openUserID = openUserID;
        }

        public double getShareRate() {
            return shareRate;
        }

        public void setShareRate(double shareRate) {
            this.shareRate = shareRate;
        }

        public String getBonusRate() {
            return bonusRate;
        }

        public void setBonusRate(String bonusRate) {
            this.bonusRate = bonusRate;
        }

        public String getPartnerCustNo() {
            return partnerCustNo;
        }

        public void setPartnerCustNo(String partnerCustNo) {
            this.partnerCustNo = partnerCustNo;
        }

        public String getShowType() {
            return showType;
        }

        public void setShowType(String showType) {
            this.showType = showType;
        }

        public boolean isShare() {
            return share;
        }

        public void setShare(boolean share) {
            this.share = share;
        }
    }
}
