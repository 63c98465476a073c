/*
 * Carries one payment request as a Gson-serializable object whose JSON keys come from the
 * SerializedName annotations rather than the field names. Callers fill it through the long
 * constructor, then take either the JSON text from orderInfo or a flat string map from toMap,
 * which serializes and re-parses that same JSON. Besides the caller's values, each instance adds
 * the app name and package name, read when it is created, and fixed "android" values for type and
 * source.
 */
package com.sellalia.shipper.assister.funs.models.paying;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.GsonUtils;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.sellalia.shipper.assister.funs.particle.context.MinaToContext;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class PayingModel implements Serializable {

    public static final String TAG = "PayingModel";

    @SerializedName("changeid")
    private String mPayId = "";

    @SerializedName("order")
    private String mOrder = "";

    @SerializedName("pay")
    private String mPayType = "";

    @SerializedName("money")
    private String mMoney = "";

    @SerializedName("level")
    private String mLevel = "";

    @SerializedName("rolename")
    private String mRoleName ="";

    @SerializedName("role_id")
    private String mRoleId = "";

    @SerializedName("server")
    private String mServer = "";

    @SerializedName("info")
    private String mInfo = "";

    @SerializedName("ext")
    private String mExt = "";

    @SerializedName("uid")
    private String mUId = "";

    @SerializedName("token")
    private String mToken = "";

    /**
     * These final fields are set when the object is created, from AppUtils and the context that
     * MinaToContext holds, and they go into every JSON output.
     */
    @SerializedName("appname")
    private final String mAppName = AppUtils.getAppName();

    @SerializedName("type")
    private  final String mType = "android";

    @SerializedName("desc")
    private  final String mDesc = MinaToContext.getContext().getPackageName();

    @SerializedName("source")
    private  final String mSource = "android";

    @SerializedName("onlyQueryHistory")
    private  boolean mOnlyQueryHistory = false;

    @SerializedName("currencyUnit")
    private  String mCurrencyUnit = "";

    /**
     * Parses a JSON object into String values. If parsing throws, the error is printed and an
     * empty map is returned, so callers never get null.
     */
    private static Map<String, String> toMap(String json) {
        Map<String, String> map = new HashMap<>();
        try {
            HashMap<String, String> hashMap = GsonUtils
                    .fromJson(json, new TypeToken<HashMap<String, String>>() {
                    }.getType());
            map.putAll(hashMap);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return map;
    }

    /**
     * Leaves every String field as "" and onlyQueryHistory false.
     */
    public PayingModel(){}

    /**
     * The type argument goes to the "pay" key; the "type" key is always "android". info, ext
     * and serverId become "info", "ext" and "server".
     */
    public PayingModel(String payId,
                       String playOrder,// 订单
                       String type,
                       String money, //  钱
                       String level, // 级别
                       String roleName,//角色名
                       String roleId, //角色id
                       String info,
                       String ext,
                       String serverId,
                       String uid ,// 用户uid
                       String token ,// 用户token
                       boolean onlyQueryHistory,
                       String currencyUnit

                       ){
        // Arguments are stored as given, nulls included. Only some getters below turn null into
        // "".
        this.mPayId = payId;
        this.mOrder = playOrder;
        this.mPayType = type;
        this.mMoney = money;
        this.mLevel = level;
        this.mRoleName =  roleName;
        this.mRoleId = roleId;
        this.mInfo = info;
        this.mExt = ext;
        this.mServer = serverId;
        this.mUId = uid;
        this.mToken = token;
        this.mOnlyQueryHistory = onlyQueryHistory;
        this.mCurrencyUnit = currencyUnit;
    }

    /**
     * The fixed fields are included in this JSON along with the caller's values. For example, the
     * type argument appears under "pay", while "type" is "android".
     */
    public String orderInfo() {
        return GsonUtils.toJson(this);
    }
    /**
     * This getter and the ones that follow up to getInfo return "" when the field is null.
     */
    public String getPayId() {
        return mPayId == null ? "" : mPayId;
    }
    public String getType() {
        return mType;
    }
    public String getOrder() {
        return mOrder == null ? "" : mOrder;
    }
    public void setPayType(String payType) {
        this.mPayType = payType;
    }

    public String getPayType() {
        return mPayType;
    }
    public String getMoney() { return mMoney == null ? "" : mMoney; }
    public String getLevel() {
        return mLevel == null ? "" : mLevel;
    }
    public String getRoleName() {
        return mRoleName == null ? "" : mRoleName;
    }
    public String getRoleId() {
        return mRoleId == null ? "" : mRoleId;
    }
    public String getServer() {
        return mServer == null ? "" : mServer;
    }
    public String getInfo() {
        return mInfo == null ? "" : mInfo;
    }
    /**
     * This getter and those for uid, token, pay type and currency unit return the field unchanged,
     * so a null passed to the constructor comes back as null.
     */
    public String getExt() {
       return mExt;
    }
    public String getUId() { return mUId; }
    public String getToken() { return mToken; }
    public String getAppName() { return mAppName; }
    public String getDesc() { return mDesc; }
    public String getSource() {
        return mSource;
    }
    /**
     * In toMap's output this flag appears as the text "true" or "false", because Gson reads a JSON
     * boolean as a string when the target type is String.
     */
    public boolean isOnlyQueryHistory() {
        return mOnlyQueryHistory;
    }
   public String getCurrencyUnit(){
        return mCurrencyUnit;
   }
    /**
     * Goes through the JSON form, so the map's keys are the serialized names, such as "changeid"
     * and "role_id", and not the field names.
     */
    public Map<String, String> toMap() {
        return PayingModel.toMap(orderInfo());
    }

}
