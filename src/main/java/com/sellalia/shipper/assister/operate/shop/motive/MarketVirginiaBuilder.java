/*
 * Collects the fields of a payment order through chained setters and starts the payment in
 * startPaying. The user id and token are read from ShipperSp when the builder is created, and uId
 * and token can override them. If the user is logged out, startPaying opens login with the paying
 * listener. Otherwise checkInfo builds a PayingModel and checks it. If a required field is empty,
 * a toast is shown and the message is returned. When every check passes, TransactActivity opens
 * with a freshly built model.
 */
package com.sellalia.shipper.assister.operate.shop.motive;

import android.app.Activity;

import com.blankj.utilcode.util.LogUtils;
import com.sellalia.shipper.assister.R;
import com.sellalia.shipper.assister.funs.models.ShipperSp;
import com.sellalia.shipper.assister.funs.models.paying.PayingModel;
import com.sellalia.shipper.assister.funs.particle.ToastView;
import com.sellalia.shipper.assister.operate.shop.TransactActivity;
import com.sellalia.shipper.assister.shipper.Shipper;

public class MarketVirginiaBuilder {
    private String mPayId = "";
    private String mOrder = "";
    private String mPayType = "";
    private String mMoney = "";
    private String mLevel = "";
    private String mRoleName = "";
    private String mRoleId = "";
    private String mServer = "";
    private String mInfo = "";
    /**
     * Ext and currency unit default to the dong sign and "VND", so callers set them only for other
     * currencies.
     */
    private String mExt = "₫";
    private String mCurrencyUnit = "VND";

    /**
     * Read once at construction; a login that happens after the builder exists is not picked up
     * unless uId and token are called.
     */
    private String mUId = ShipperSp.getUserid();
    private String mToken = ShipperSp.getToken();

    /**
     * When true, checkInfo skips every field check and the order goes straight through.
     */
    private boolean mOnlyQueryHistory = false;

    private String checkInfo() {
        PayingModel payingModel = create();
        if (payingModel.isOnlyQueryHistory()) {
            return "";
        }
        // Each failed check overwrites msg, so the result names only the last empty field in this
        // order; for example, empty Order and Server give "what is the Server". PayType, ext and
        // currency unit are never checked.
        String msg = "";
        if (payingModel.getPayId().isEmpty()) {
            msg = "what is the PayId";
        }
        if (payingModel.getOrder().isEmpty()) {
            msg = "what is the Order";
        }
        if (payingModel.getMoney().isEmpty()) {
            msg = "what is the Money";
        }
        if (payingModel.getLevel().isEmpty()) {
            msg = "what is the Level";
        }
        if (payingModel.getRoleName().isEmpty()) {
            msg = "what is the RoleName";
        }
        if (payingModel.getRoleId().isEmpty()) {
            msg = "what is the RoleId";
        }
        if (payingModel.getInfo().isEmpty()) {
            msg = "what is the Info";
        }
        if (payingModel.getServer().isEmpty()) {
            msg = "what is the Server";
        }
        // Also logs the empty message when every check passes.
        LogUtils.d(msg);
        return msg;
    }

    private PayingModel create() {
        return new PayingModel(mPayId, mOrder, mPayType, mMoney, mLevel, mRoleName, mRoleId, mInfo, mExt, mServer, mUId, mToken, mOnlyQueryHistory, mCurrencyUnit);
    }

    public MarketVirginiaBuilder currencyUnit(String currencyUnit) {
        this.mCurrencyUnit = currencyUnit;
        return this;
    }

    public MarketVirginiaBuilder ext(String ext) {
        this.mExt = ext;
        return this;
    }

    public MarketVirginiaBuilder info(String info) {
        this.mInfo = info;
        return this;
    }

    public MarketVirginiaBuilder level(String level) {
        this.mLevel = level;
        return this;
    }

    public MarketVirginiaBuilder money(String money) {
        this.mMoney = money;
        return this;
    }

    public MarketVirginiaBuilder onlyQueryHistory(boolean onlyQueryHistory) {
        mOnlyQueryHistory = onlyQueryHistory;
        return this;
    }

    public MarketVirginiaBuilder order(String order) {
        this.mOrder = order;
        return this;
    }

    public MarketVirginiaBuilder payId(String payId) {
        this.mPayId = payId;
        return this;
    }

    public MarketVirginiaBuilder payType(String payType) {
        this.mPayType = payType;
        return this;
    }

    public MarketVirginiaBuilder roleId(String roleId) {
        this.mRoleId = roleId;
        return this;
    }

    public MarketVirginiaBuilder roleName(String roleName) {
        this.mRoleName = roleName;
        return this;
    }

    public MarketVirginiaBuilder server(String server) {
        this.mServer = server;
        return this;
    }

    /**
     * 开始支付
     *
     * @return 对比值，如果是"" 就代表对比通过，将开始支付流程
     */
    public String startPaying(Activity titleActivity) {

        if (Shipper.userEvent().isLogOut()) {
            // The method still returns "" here, the same value as when payment opens, so an empty
            // result does not prove that payment started.
            Shipper.userEvent().onLogin(titleActivity, Shipper.onPaying().getIPayListener());
        } else {
            String msg = checkInfo();
            if (!msg.isEmpty()) {
                String tip = Shipper.getContext().getString(R.string.shipper_the_oder_info_not_in_all);
                tip = String.format(Shipper.local(), tip);
                ToastView.toastHint(titleActivity, tip);
                return msg;
            } else {
                // create is called again, building a new model with the same values that were just
                // checked.
                TransactActivity.entry(titleActivity, create());
            }
        }
        return "";
    }

    public MarketVirginiaBuilder token(String token) {
        mToken = token;
        return this;
    }

    public MarketVirginiaBuilder uId(String uId) {
        mUId = uId;
        return this;
    }
}
