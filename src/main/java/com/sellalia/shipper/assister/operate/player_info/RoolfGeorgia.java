/*
 * Holds one game role's name, server id, level, role id, server name and a state code, all set
 * through chained setters, and reports them to the backend when submitting is called. submitting
 * sends a logged-out user to login and stops there. Otherwise it turns the object into a request
 * map through Gson, copies the fields into the RoolfWrongdoer singleton, and posts the map to
 * "/kkpart". On success it fires a create-role analytics event or a level event, chosen by state.
 * A state should be set through createRole, logIn, upLoad or setState before submitting.
 */
package com.sellalia.shipper.assister.operate.player_info;

import android.app.Activity;
import android.util.Log;

import com.blankj.utilcode.util.GsonUtils;
import com.google.gson.annotations.SerializedName;
import com.sellalia.shipper.assister.funs.models.AuthUser;
import com.sellalia.shipper.assister.funs.models.ShipperSp;
import com.sellalia.shipper.assister.funs.shipper_caver.FuelException;
import com.sellalia.shipper.assister.particle.GameHttpImpl;
import com.sellalia.shipper.assister.particle.ads.AnalyticsEventUtil;
import com.sellalia.shipper.assister.shipper.Shipper;

import java.util.Map;

public class RoolfGeorgia {
    private static final String TAG = "RoolfGeorgia";
    /**
     * State codes sent in the "state" field; createRole, logIn and upLoad each store one of them.
     */
    public static final String createRole = "1";
    public static final String login = "2";
    public static final String upLoad = "3";

    //角色名称
    @SerializedName("name")
    private String name = "";
    //服务器id
    @SerializedName("server")
    private String server = "";
    //等级
    @SerializedName("level")
    private String level = "";
    //角色ID
    @SerializedName("gid")
    private String gid = "";
    //服务器名字
    @SerializedName("area")
    private String area = "";
    //1：创建，2：登录，3上传信息
    @SerializedName("state")
    private String state = "";

    /**
     * Returns "" both when nobody is logged in and when the logged-in user has a null id.
     */
    private String userId() {
        AuthUser logInUser = ShipperSp.getLogInUser();
        String id = logInUser == null ? "" : logInUser.getUserid();
        return id != null ? id : "";
    }

    /**
     * Unlike userId, a null token from a logged-in user is returned as is.
     */
    private String userToken() {
        AuthUser logInUser = ShipperSp.getLogInUser();
        return logInUser == null ? "" : logInUser.getToken();
    }

    public RoolfGeorgia createRole() {
        this.state = createRole;
        return this;
    }

    public String getArea() {
        return area == null ? "" : area;
    }

    public String getGid() {
        return gid == null ? "" : gid;
    }

    public String getLevel() {
        return level == null ? "" : level;
    }

    public String getName() {
        return name;
    }

    public String getServer() {
        return server == null ? "" : server;
    }

    public String getState() {
        return state == null ? "" : state;
    }

    public RoolfGeorgia logIn() {
        this.state = login;
        return this;
    }

    public RoolfGeorgia setArea(String area) {
        this.area = area;
        return this;
    }

    public RoolfGeorgia setGid(String gid) {
        this.gid = gid;
        return this;
    }

    public RoolfGeorgia setLevel(String level) {
        this.level = level;
        return this;
    }

    public RoolfGeorgia setName(String name) {
        this.name = name;
        return this;
    }

    public RoolfGeorgia setServer(String server) {
        this.server = server;
        return this;
    }

    public RoolfGeorgia setState(String state) {
        this.state = state;
        return this;
    }

    public void submitting(Activity activity) {
        // The login prompt gets no listener and the method returns, so nothing is sent; the caller
        // must call submitting again after login.
        if (Shipper.userEvent().isLogOut()) {
            Shipper.userEvent().onLogin(activity, null);
            return;
        }
        // The JSON round trip turns the @SerializedName keys into request parameters; the static
        // constants are not included because Gson skips static fields.
        Map params = GsonUtils.fromJson(GsonUtils.toJson(this), Map.class);
        // The role fields are stored before the request is made, so they are kept even if the post
        // later fails.
        RoolfWrongdoer.getInstance().roleInfoGid(gid);
        RoolfWrongdoer.getInstance().roleInfoRoleName(name);
        RoolfWrongdoer.getInstance().roleInfoLevel(level);
        RoolfWrongdoer.getInstance().roleInfoServer(area);
        RoolfWrongdoer.getInstance().roleInfoServerId(server);
        GameHttpImpl.newInstance().url("/kkpart")
                .addParams(params)
                .post(s -> {
                    if (s.isSuccess()) {
                        // Only state "1" counts as role creation; "2", "3" and any other value
                        // take the level-event branch.
                        if (RoolfGeorgia.createRole.equals(state)) {
                            AnalyticsEventUtil.getInstance().createRoleEvent();
                        } else {
                            try {

                                // For example, level "15" gives roleEvent(15), while "" or "12a"
                                // makes parseInt throw and the event is skipped after the stack
                                // trace prints.
                                AnalyticsEventUtil.getInstance().roleEvent(Integer.parseInt(getLevel()));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    } else {
                        FuelException e = s.getE();
                        // When the failure carries no exception, nothing is logged.
                        if (e != null) Log.d(TAG, "onError: " + e.getMessage());
                    }
                });
    }

    public RoolfGeorgia upLoad() {
        this.state = upLoad;
        return this;
    }
}
