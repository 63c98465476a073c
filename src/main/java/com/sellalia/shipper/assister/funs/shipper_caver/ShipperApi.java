/*
 * Holds relative server endpoint paths and builds full page addresses for the registration terms,
 * service and policy pages. Each builder passes a path to ShipperCaver's urlWrapper and then
 * appends the current game id as the game query parameter. Most non-empty paths begin with a
 * slash, and the ones ending in .html name pages rather than data endpoints.
 */
package com.sellalia.shipper.assister.funs.shipper_caver;

public class ShipperApi {

    public static final String API_NEW = "/kknewsconfiguration";
    public static final String API = "/kkconfiguration";
    public static final String config = "/kkdeploy";
    public static final String TOKEN = "/kkidentifier";

    public static final String TOURIST = "/kkvisitor";
    /**
     * Page path used by registerProtocol below.
     */
    public static final String REGISTER_PROTOCOL = "/kkregistration.html";
    /**
     * Shares its path with MOBILE_BIND further down, so changing one without the other makes them
     * diverge.
     */
    public static final String BIND = "/kkbinding";

    public static final String register = "/kkenrolment";
    public static final String LOGIN = "/kkland";
    public static final String ACCESS = "/kkaccept";
    public static final String AUTH = "/kkapprove";
    public static final String AUTHORIZE = "/kkauthenticate";

    public static final String ROLE = "/kkpart";
    public static final String LOGIN_THIRD = "/kkthird";
    public static final String ACCOUNT_THIRD = "/kkaccountThird";
    public static final String ACCOUNT_LIST = "/kkaccountList";
    public static final String edit_Account = "/kkeditAcc";
    public static final String MENU_READ = "";
    public static final String PAYMENTS = "/kkpaylists";
    public static final String EDIT_PWD = "/kkeditPwd";
    public static final String EDIT_PWD_INFO = "/kkeditPwdInfo";
    public static final String IMAGES_UPLOAD = "/kkimagesUpload";

    public static final String GIFT = "/kkpack";
    public static final String GIFT_PACKAGE = "/kkgiftcode";

    public static final String kkgetma = "";
    public static final String CARD = "/kkidentity";

    public static final String MOBILE = "/kkphone";
    public static final String MOBILE_BIND = "/kkbinding";
    public static final String SMS = "/kksendmobile";
    public static final String error = "/kkerrors";
    public static final String WEBSITE = "/kknetsite";
    /**
     * The evaluate path exists both with and without the .html suffix, and both constants must be
     * kept in step.
     */
    public static final String EVALUATE_INDEX = "/evaluate/index";
    public static final String EVALUATE_INDEX_HTML = "/evaluate/index.html";
    public static final String SERVICE = "/kkserving.html";

    public static final String USER_MAIN_CENTER = "/kkuserMainList";
    public static final String TRANS_FER_PAY_LIST = "/kktranPayList";
    public static final String QUESTION_LIST = "/kkservingQuList";

    /**
     * Three payment callback paths that differ only in their first segment. Callers choose one by
     * constant, not by building the path.
     */
    public static final String callback_new = "/callbacknew/gopay/type/orders.html";

    public static final String callback_v1 = "/callback/gopay/type/orders.html";
    public static final String callback_v2 = "/callbacks/gopay/type/orders.html";

    public static final String POLICY = "/kkpolicy.html";

    /**
     * Both payment paths start with the /pay segment of PAYING_TO_ORDER.
     */
    public static final String PAY_ORDER = "/pay/order";
    public static final String PAY_MAIN = "";
    public static final String PAYING_TO_ORDER = "/pay";
    public static final String PAY_ADD = "";
    public static final String PAY_RATE = "";
    public static final String RESETS = "/kkrechange";
    public static final String USER_DELETE = "/kkuserDe";
    public static final String PACKAGE_GAME_BANNER = "/kkgameBanner";

    /**
     * Ends in '?' so callers append query parameters straight after it. CONVERSION_HTML has no
     * such suffix.
     */
    public static final String CONVERSION = "/conversion?";
    public static final String CONVERSION_HTML = "/conversion.html";

    /**
     * Work order endpoints: listing, creating, and the chat list, add, state and info calls for
     * one order.
     */
    public static final String SERVICE_WORK_ORDER_LIST = "/kkservingWoOrList";
    public static final String SERVICE_WORK_ORDER_ADD = "/kkservingWorkOrAdd";
    public static final String SERVICE_WORK_ORDER_CHAT_LIST = "/kkservingWoOrChListNext";
    public static final String SERVICE_WORK_ORDER_CHAT_ADD = "/kkservingWoOrChAdd";
    public static final String SERVICE_WORK_ORDER_CHAT_STATE = "/kkservingWoOrChState";
    public static final String SERVICE_WORK_ORDER_CHAT_INFO = "/kkservingWoOrChInfo";
    public static final String SERVICE_WORK_ORDER_CHAT_LIST_HISTORY = "";

    public static final String SYSTEM_MESSAGE_LIST = "/kksysMeList";

    public static final String SERVICE_LIST = "/kkservingMainList";
    public static final String SERVICE_QUESTION_INFO = "/kkservingQuInfo";
    public static final String SERVICE_QUESTION_SEARCH = "/kkservingQuSearch";
    public static final String SERVICE_QUESTION_INFO_OPERATE = "/kkservingQuInfoOperate";

    private static final String suffix = "";

    /**
     * The result is urlWrapper(path) + "?game=" + id. With a game id of 12 it ends in
     * "/kkregistration.html?game=12" if the wrapper appends the path. The '?' is added
     * unconditionally, so the wrapped address must not already carry a query string.
     */
    public static String registerProtocol() {
        return ShipperCaver.getInstance().urlWrapper(REGISTER_PROTOCOL)
                + "?game="
                + ShipperCaver.getInstance().getGameId();
    }

    /**
     * Same pattern as registerProtocol, applied to the service page.
     */
    public static String serviceIdeal() {
        return ShipperCaver.getInstance().urlWrapper(SERVICE)
                + "?game="
                + ShipperCaver.getInstance().getGameId();
    }

    /**
     * Same pattern again, applied to the policy page.
     */
    public static String policyIdeal() {
        return ShipperCaver.getInstance().urlWrapper(POLICY)
                + "?game="
                + ShipperCaver.getInstance().getGameId();
    }
}
