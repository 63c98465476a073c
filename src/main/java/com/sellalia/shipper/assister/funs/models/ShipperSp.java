/*
 * Keeps the signed-in user and a list of remembered accounts, stored as JSON strings in Store's
 * custom app profile and cached in the PlayLoginModelHolder singleton. Reads that go through
 * isLoginOut first fill an empty holder from the stored JSON, so a new process still sees a saved
 * login. saveLogInUser writes both the holder and the stored copy, and each non-null save also
 * merges that user into the stored account list.
 */
package com.sellalia.shipper.assister.funs.models;

import android.util.Log;

import com.blankj.utilcode.util.GsonUtils;
import com.sellalia.shipper.assister.funs.particle.Store;

import ikidou.reflect.TypeBuilder;

import java.util.ArrayList;
import java.util.List;

public class ShipperSp {
  public   static final int REQUEST_HTTP_RESULT_CODE_400 = 400;

    public static final String USER_OUT_OF_TOKEN = "user_out_of_token";
private static final  String TAG = "ShipperSp";
    private static final String LOG_IN_USER = "AuthUser";
    private static final String ACCOUNT = "account";
    private static final String UUID = "uuid";

    public static void exitLogin(){
        ShipperSp.saveLogInUser(null);
    }

    /**
     * Always returns a new, non-null list; it is empty when the stored JSON is missing, parses to
     * null, or throws while parsing.
     */
    public static List<AuthUser> getAccountList() {
        String str =   Store.getInstance().getCustomAppProfile(ACCOUNT);
        List<AuthUser> users = new ArrayList<>();
        try {
            List<AuthUser> obj = GsonUtils.fromJson(str, TypeBuilder.newInstance(List.class).beginSubType(AuthUser.class).endSubType().build());
            if (obj != null) {
                users.addAll(obj);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return users;
    }

    public static AuthUser getLogInUser(){
        return  PlayLoginModelHolder.getInstance().getLogInUser();
    }

    /**
     * isLoginOut runs first so the holder is restored from storage before it is read; "" is
     * returned when no user can be found.
     */
    public static String getToken(){
        if(isLoginOut()){
            return "";
        }
        AuthUser model = PlayLoginModelHolder.getInstance().getLogInUser();
        if(model == null) return "";
        return model.getToken();
    }

    public static String getUserid() {
        if(isLoginOut()){
            return "";
        }
        AuthUser model = PlayLoginModelHolder.getInstance().getLogInUser();
        if(model == null) return "";
        return model.getUserid();
    }

    /**
     * Reads only the in-memory holder and does not call isLoginOut, so before any restore it
     * returns "" even if a user is saved.
     */
    public static String getUsername() {
        AuthUser model = PlayLoginModelHolder.getInstance().getLogInUser();
        if(model == null) return "";
        return model.getUser();
    }

    public static String getUuid(){
        return Store.getInstance().getCustomAppProfile(UUID);
    }

   /**
    * Lazily loads the holder: only when it is empty is the stored JSON parsed. If parsing throws
    * or yields null, the holder stays empty and the result is true.
    */
   public static boolean isLoginOut(){
        if(PlayLoginModelHolder.getInstance().getLogInUser() == null){
            String str = Store.getInstance().getCustomAppProfile(LOG_IN_USER);
            try{
                AuthUser model = GsonUtils.fromJson(str, AuthUser.class);
                PlayLoginModelHolder.getInstance().setLogInUser(model);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        return PlayLoginModelHolder.getInstance().getLogInUser() == null;
   }


    /**
     * Passing null clears the holder and stores an empty string under the user key. The exitLogin
     * method relies on this.
     */
    public  static void saveLogInUser(AuthUser  model){
        PlayLoginModelHolder.getInstance().setLogInUser(model);
        if(PlayLoginModelHolder.getInstance().getLogInUser() == null){
            Store.getInstance().addCustomAppProfile(LOG_IN_USER,"");
        }else {
            if(model != null) {
                setAccount(model);
            }
            Store.getInstance().addCustomAppProfile(LOG_IN_USER, GsonUtils.toJson(model));
        }
    }

    /**
     * Each save stamps the current time as the last login time before the user is merged, so the
     * stored copy carries the new time.
     */
    private static void setAccount(AuthUser model) {
        if (model == null) {
            return;
        }
        List<AuthUser> accountList = new ArrayList<>(getAccountList());
        model.setLastLogInTime(System.currentTimeMillis());

        int index = -1;
        for (int i = 0; i < accountList.size(); i++) {
            AuthUser u = accountList.get(i);
            // Two accounts count as the same user when their toString results are equal.
            if (u.toString().equals(model.toString())) {
                index = i;
                break;
            }
        }

        // A match is replaced in place, so a user is never added twice by this method. A user with
        // no match is appended.
        if (index >= 0) {
            accountList.set(index, model);
        } else {
            accountList.add(model);
        }

        Log.d(TAG,"setAccount: " + AuthUser.order(accountList).size() + " accounts");

        // The list is persisted in the order given by AuthUser.order, not in insertion order.
        Store.getInstance().addCustomAppProfile(ACCOUNT, GsonUtils.toJson(AuthUser.order(accountList)));
    }

    /**
     * Replaces the whole stored account list. The copy keeps the order step away from the caller's
     * list.
     */
    public static void setAccounts(List<AuthUser> accountList) {
        List<AuthUser> duplicate = new ArrayList<>(accountList);
        Store.getInstance().addCustomAppProfile(ACCOUNT, GsonUtils.toJson(AuthUser.order(duplicate)));
    }

    public static void setUuid(String uuid) {
        if(uuid == null){
            return;
        }
        Store.getInstance().addCustomAppProfile(UUID,uuid);
    }
}
