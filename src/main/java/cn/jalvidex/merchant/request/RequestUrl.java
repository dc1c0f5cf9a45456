/*
 * Central list of server addresses: every endpoint is built by appending a path to BASE_URL, which
 * itself extends URL_HOST, so changing the host moves all of them.
 */
package cn.jalvidex.merchant.request;

/**
 * All values are static final Strings built only from literals and other such constants, so they
 * are compile-time constants that Java copies into the classes using them; those classes must be
 * recompiled after a change.
 */
public class RequestUrl {
    // base host
    public static final String URL_HOST = "http://www.merchant-service.example:9080";

    /**
     * The endpoints below sit under this prefix, while PLATFORM_PIC_HOST builds on URL_HOST
     * directly and skips it.
     */
    public static final String BASE_URL = URL_HOST + "/cchAPI";

    // url of platform pictures
    public static final String PLATFORM_PIC_HOST = URL_HOST + "/cch/";

    // get client version
    public static final String GET_CLIENT_VERSION_URL = BASE_URL + "/client/checkVersion";

    // user
    public static final String LOGIN_URL = BASE_URL + "/user/login";

    public static final String GET_TODAY_DATA_URL = BASE_URL + "/user/todayData";

    public static final String GET_SERVICE_URL = BASE_URL + "/store/productList";

    public static final String GET_ORDER_URL = BASE_URL + "/store/orderList";

    public static final String COMPLETE_ORDER_URL = BASE_URL + "/store/completeOrder";

    public static final String CANCEL_ORDER_URL = BASE_URL + "/store/cancelOrder";

    public static final String GET_MEMBERSWITHKEY_URL = BASE_URL + "/store/searchMembers";

    public static final String GET_CARSWITHKEY_URL = BASE_URL + "/store/searchCars";

    public static final String ADD_ORDER_URL = BASE_URL + "/product/orderAddByStore";

    public static final String GET_TEMPORDER_URL = BASE_URL + "/store/tempOrderList";

    public static final String ADD_TEMPORDER_URL = BASE_URL + "/store/addTempOrder";

    public static final String CANCEL_TEMPORDER_URL = BASE_URL + "/store/cancelTempOrder";

    public static final String COMPLETE_TEMPORDER_URL = BASE_URL + "/store/completeTempOrder";

    public static final String GET_MEMBERS_URL = BASE_URL + "/store/getMembersFromCarcard";

    public static final String ADD_RECHARGE_URL = BASE_URL + "/userMember/recharge";

    public static final String GET_MEMBER_LIST_URL = BASE_URL + "/userMember/memberList";

    /**
     * Split across two lines but still one constant expression, identical to writing the path on
     * one line.
     */
    public static final String GET_RECHARGE_RECORD_URL = BASE_URL
            + "/userMember/rechargeRecord";

    public static final String UPDATE_MEMBER_URL = BASE_URL + "/userMember/updateMember";

    public static final String ADD_MEMBER_URL = BASE_URL + "/userMember/addMember";

    public static final String UPDATE_RECHARGE_INFO_URL = BASE_URL
            + "/userMember/updateRechargeInfo";

    /**
     * Named without the _URL suffix used by most neighbours, yet built the same way from BASE_URL.
     */
    public static final String UPDATE_MEMBER_STATUS = BASE_URL
            + "/userMember/updateMemberStatus";

    public static final String GET_MEMBERANDCARS_URL = BASE_URL
            + "/store/getMemberAndCars";

    public static final String ADD_CAR_URL = BASE_URL + "/car/add";

    public static final String GET_CAR_BRAND_URL = BASE_URL + "/brand/query";

    /**
     * These four share the /tj/ path prefix, so moving that group on the server means editing each
     * line.
     */
    public static final String GET_YESTERDAY_PRODUCTSELL_URL = BASE_URL + "/tj/getProductSells";
    public static final String GET_YESTERDAY_TJMEMBER_URL = BASE_URL + "/tj/getTJMember";
    public static final String GET_YESTERDAY_TJSALEPARTS_URL = BASE_URL + "/tj/getTJSaleParts";
    public static final String GET_YESTERDAY_INCOME_URL = BASE_URL + "/tj/getIncome";

    public static final String GET_POST_TOKEN_URL = BASE_URL + "/member/getPostToken";

    /**
     * Like UPDATE_MEMBER_STATUS, it lacks the _URL suffix but is still a full address under
     * BASE_URL.
     */
    public static final String GET_VIRTUAL_MOBILE = BASE_URL + "/userMember/getVirtualMobile";
}
