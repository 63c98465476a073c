/*
 * Gson model of a gift bag reply. It has a user block holding two ints and a time string, plus a
 * list of gift packages, each with an id, name, icon and info text.
 */
package com.sellalia.shipper.assister.operate.play_gift.sub_page.bag.bean;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class PresentPackEntity {
    @SerializedName("user")
    private GiftBagUser mUser;

    @SerializedName("gift")
    private List<GiftBagPackage> mGift;

    /**
     * Returns a fresh empty list when the "gift" key was absent, so callers can always iterate.
     * Items added to that fresh list are not stored, because mGift stays null.
     */
    public List<GiftBagPackage> getGift() {
        return mGift == null ? new ArrayList<>() : mGift;
    }

    /**
     * May return null when the reply has no "user" key, since no default is supplied.
     */
    public GiftBagUser getUser() {
        return mUser;
    }

    /**
     * Stores the given reference as is; null is allowed because getGift guards it.
     */
    public void setGift(List<GiftBagPackage> gift) {
        mGift = gift;
    }

    public void setUser(GiftBagUser user) {
        mUser = user;
    }

    //user
    public static class GiftBagUser {
        /**
         * Each field maps one JSON key by the name in its annotation. An int key missing from the
         * reply leaves 0.
         */
        @SerializedName("yz")
        private int mYz;
        @SerializedName("vip")
        private int mVip;
        /**
         * Kept as the raw string from the reply; nothing here parses it as a time.
         */
        @SerializedName("yztime")
        private String mTime;

        public String getTime() {
            return mTime;
        }

        public int getVip() {
            return mVip;
        }

        public int getYz() {
            return mYz;
        }

        public void setTime(String time) {
            mTime = time;
        }

        public void setVip(int vip) {
            mVip = vip;
        }

        public void setYz(int yz) {
            mYz = yz;
        }
    }

    //礼包
    public static class GiftBagPackage {
        /**
         * Every field, including id, is a string and stays null when its key is missing from the
         * reply.
         */
        @SerializedName("id")
        private String id;
        @SerializedName("name")
        private String name;
        @SerializedName("icon")
        private String icon;
        @SerializedName("info")
        private String info;

        public String getIcon() {
            return icon;
        }

        public String getId() {
            return id;
        }

        public String getInfo() {
            return info;
        }

        public String getName() {
            return name;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setInfo(String info) {
            this.info = info;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
