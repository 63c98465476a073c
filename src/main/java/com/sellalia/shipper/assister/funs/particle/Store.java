/*
 * Wraps a single MMKV store for boolean flags and string values. The store is opened with the game
 * key from ShipperCaver.
 */
package com.sellalia.shipper.assister.funs.particle;

import com.sellalia.shipper.assister.funs.shipper_caver.ShipperCaver;
import com.tencent.mmkv.MMKV;

public final class Store {

    /**
     * The id is read when the singleton is first built, so ShipperCaver must already hold the game
     * key by the first getInstance call.
     */
    private final MMKV mmkv = MMKV.mmkvWithID(ShipperCaver.getInstance().getGameKey());

    public static Store getInstance(){
        return StoreHolder.mInstance;
    }

    /**
     * The holder class delays building Store until getInstance first runs, and the JVM class
     * loading makes that happen once.
     */
    private static class StoreHolder {
        private final static Store mInstance =new Store();
    }

    public void setAppFlag(String key, boolean value){
        mmkv.encode(key,value);
    }

    public boolean getAppFlag(String key,boolean defaultValue){
        return mmkv.getBoolean(key,defaultValue);
    }

    public void addCustomAppProfile(String key, String value){
        mmkv.encode(key,value);
    }

    public String getCustomAppProfile(String key){
        // A missing key returns "" instead of null, and DeviceUtil relies on this emptiness check.
        return mmkv.getString(key,"");
    }

}
