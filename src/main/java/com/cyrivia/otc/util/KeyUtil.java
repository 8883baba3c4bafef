/*
 * Serves a fixed set of string literals through one shared object: callers get it with get() and
 * then call a getter. Each getter takes no parameters and returns the same constant every time,
 * and the class holds no state besides that object. Because callers share these getters, editing a
 * literal changes the value for every caller of that getter at once. Several getter names differ
 * from the text they return, so trace a value by its literal rather than its method name, and a
 * few distinct getters return identical strings.
 */
package com.cyrivia.otc.util;

public class KeyUtil {
    /**
     * Holds the single object that get() hands out; it stays null until the first get() call
     * creates it.
     */
    public static KeyUtil instance;

    /**
     * Private so that, from outside the class, get() is the only way to obtain an object; there
     * are no fields for it to set up.
     */
    private KeyUtil() {

    }

    /**
     * Creates the object on the first call and returns that same object on every later call, as
     * long as the instance field is not reassigned.
     */
    public static KeyUtil get() {
        if (instance == null) {
            instance = new KeyUtil();
        }
        return instance;
    }

    public String getTotalPraiseRate() {
        return "total_praise_rate";
    }

    public String getTotalTrustedPeople() {
        return "total_trusted_people";
    }

    public String getTotalBlockedPeople() {
        return "total_blocked_people";
    }

    public String getTotalTradeTimes() {
        return "total_trade_times";
    }

    public String getTotalTradeVolume() {
        return "total_trade_volume";
    }

    /**
     * Returns the literal exactly as written here, so anything compared against it must use this
     * same spelling rather than one built from the method name.
     */
    public String getTradeTimeTogether() {
        return "trade_time_tegether";
    }

    public String getType() {
        return "type";
    }

    public String getMsg() {
        return "msg";
    }

    public String getMessage() {
        return "message";
    }

    public String getTs() {
        return "ts";
    }

    public String getData() {
        return "data";
    }

    public String getID() {
        return "id";
    }

    public String getList() {
        return "list";
    }

    public String getExtras() {
        return "extras";
    }

    public String getGain() {
        return "gain";
    }

    public String getUnRead() {
        return "unread";
    }

    public String getToken() {
        return "token";
    }

    /**
     * getSpace and getBlank return one-character strings, a single space and a single hyphen,
     * unlike the word-like literals around them.
     */
    public String getSpace() {
        return " ";
    }

    public String getBlank() {
        return "-";
    }

    public String getSend() {
        return "send";
    }

    public String getExit() {
        return "exit";
    }

    /**
     * The literal is "getticker", with the get prefix included, whereas the other getters drop the
     * prefix from their literal.
     */
    public String getTicker() {
        return "getticker";
    }

    /**
     * These four return lowercase language-region tags joined by a hyphen; Java string comparison
     * is case-sensitive, so "zh-CN" would not equal getZhCn().
     */
    public String getZhCn() {
        return "zh-cn";
    }

    public String getZhHk() {
        return "zh-hk";
    }

    public String getZhTw() {
        return "zh-tw";
    }

    public String getEnUs() {
        return "en-us";
    }

    public String getTime() {
        return "time";
    }

    public String getTradePrice() {
        return "trade_price";
    }

    public String getOrder() {
        return "order";
    }

    public String getOrderID() {
        return "order_id";
    }

    public String getHighestPrice() {
        return "highest_price";
    }

    public String getLowestPrice() {
        return "lowest_price";
    }

    public String getQuantity() {
        return "quantity";
    }

    public String getMax() {
        return "max";
    }

    public String getMin() {
        return "min";
    }

    public String getCoinName() {
        return "coinname";
    }

    public String getNickName() {
        return "nickname";
    }

    public String getStatus() {
        return "status";
    }

    public String getAvailable() {
        return "available";
    }

    public String getFrozen() {
        return "frozen";
    }

    public String getAmount() {
        return "amount";
    }

    public String getCreateTime() {
        return "create_time";
    }

    public String getTxid() {
        return "txid";
    }

    public String getAddress() {
        return "address";
    }

    public String getRefreshWallet() {
        return "refresh_wallet";
    }

    /**
     * The method name and the literal differ: this returns "is_set_capital_password", while
     * getCapitalPassword returns the separate "capital_password".
     */
    public String getMoneyPasswordStatus() {
        return "is_set_capital_password";
    }

    public String getCapitalPassword() {
        return "capital_password";
    }

    public String getLength() {
        return "length";
    }

    public String getAndroid() {
        return "android";
    }

    public String getLastVersion() {
        return "last_version";
    }

    public String getUpdateInfo() {
        return "update_information";
    }

    /**
     * Uses camelCase, unlike the underscore-separated literals nearby; equals() compares exactly,
     * so this casing must be kept.
     */
    public String getCountryCode() {
        return "countryCode";
    }

    public String getPassword() {
        return "password";
    }

    public String getRePassword() {
        return "repassword";
    }

    public String getNewPassword() {
        return "newpassword";
    }

    public String getMobile() {
        return "mobile";
    }

    public String getEmail() {
        return "email";
    }

    public String getIdCard() {
        return "idcard";
    }

    public String getNationality() {
        return "nationality";
    }

    public String getPortrait() {
        return "portrait";
    }

    public String getHeadLeft() {
        return "headLeft";
    }

    public String getHeadRight() {
        return "headRight";
    }

    public String getUpdateTime() {
        return "update_time";
    }

    /**
     * Returns "is_kyc", so a search for the method name's wording will not find the literal.
     */
    public String getKYCState() {
        return "is_kyc";
    }

    public String getVerify() {
        return "verify";
    }

    public String getHasMobileVerified() {
        return "has_mobile_verified";
    }

    public String getHasIdVerified() {
        return "has_id_verified";
    }

    public String getOrderType() {
        return "order_type";
    }

    public String getOrderStatus() {
        return "order_status";
    }

    public String getFromAD() {
        return "from_ad";
    }

    public String getRanking() {
        return "ranking";
    }

    public String getStart() {
        return "start";
    }

    public String getTradeCost() {
        return "trade_cost";
    }

    public String getTradeMoney() {
        return "trade_money";
    }

    /**
     * Returns the generic "item", while getTradeADItem returns the separate camelCase
     * "tradeAdItem".
     */
    public String getUserADItem() {
        return "item";
    }

    public String getTradeADItem() {
        return "tradeAdItem";
    }

    public String getIsSetCurrency() {
        return "isSetCurrency";
    }

    public String getPremium() {
        return "premium";
    }

    public String getPayment() {
        return "payment";
    }

    public String getLocation() {
        return "location";
    }

    public String getPaymentStr() {
        return "paymentStr";
    }

    public String getOfferAttr() {
        return "offerAttr";
    }

    public String getCoinList() {
        return "coinList";
    }

    public String getCurrencyList() {
        return "currencyList";
    }

    public String getRates() {
        return "rates";
    }

    public String getRatesList() {
        return "ratesList";
    }

    public String getCountryList() {
        return "countryList";
    }

    public String getCurrencyLang() {
        return "currencylang";
    }

    public String getCurrencyTrans() {
        return "currency_trans";
    }

    public String getPaymentList() {
        return "paymentList";
    }

    public String getPaymentTrans() {
        return "payment_trans";
    }

    public String getLocationTrans() {
        return "location_trans";
    }

    public String getCurrency() {
        return "currency";
    }

    public String getPinCode() {
        return "pin_code";
    }

    public String getPromotionCode() {
        return "promotion_code";
    }

    /**
     * getLangByCountry further down returns this same "lang" value, so the two give equal strings.
     */
    public String getLang() {
        return "lang";
    }

    public String getIndex() {
        return "index";
    }

    public String getIsLogin() {
        return "isLogin";
    }

    public String getReLogin() {
        return "reLogin";
    }

    public String getSignKey() {
        return "signKey";
    }

    /**
     * The literal carries a "key_" prefix that the other time getters, such as getTime and
     * getUpdateTime, do not.
     */
    public String getServerTime() {
        return "key_server_time";
    }

    public String getInvitingNum() {
        return "inviting_num";
    }

    public String getPriceList() {
        return "priceList";
    }

    public String getHasTrusted() {
        return "has_trusted";
    }

    /**
     * getTrustStatus and getBlockStatus return "trust_this_one" and "block_this_one", which differ
     * from getHasTrusted's "has_trusted".
     */
    public String getTrustStatus() {
        return "trust_this_one";
    }

    public String getBlockStatus() {
        return "block_this_one";
    }

    public String getDepositDelay() {
        return "deposit_delay";
    }

    public String getDepositTimes() {
        return "deposit_times";
    }

    public String getWithdrawDelay() {
        return "withdraw_delay";
    }

    public String getWithdrawCost() {
        return "withdraw_cost";
    }

    public String getHasReward() {
        return "has_reward";
    }

    public String getRewardNum() {
        return "reward_num";
    }

    public String getAdNeedWalletAmount() {
        return "ad_need_wallet_amount";
    }

    public String getUrl() {
        return "url";
    }

    /**
     * getChatTypeNotice returns the same "notice" text, so a value equal to one also equals the
     * other.
     */
    public String getNotice() {
        return "notice";
    }

    public String getUserOpenId() {
        return "user_openid";
    }

    public String getUserName() {
        return "username";
    }

    public String getIsBuyCoin() {
        return "is_buy_coin";
    }

    public String getIsCertficated() {
        return "is_certficated";
    }

    /**
     * getChatTo and getChatFrom return the bare words "to" and "from".
     */
    public String getChatTo() {
        return "to";
    }

    public String getChatFrom() {
        return "from";
    }

    /**
     * The four getChatType getters return single lowercase words: history, login, text and notice.
     */
    public String getChatTypeHistory() {
        return "history";
    }

    public String getChatTypeLogin() {
        return "login";
    }

    public String getChatTypeText() {
        return "text";
    }

    public String getChatTypeNotice() {
        return "notice";
    }

    public String getRewardRegist() {
        return "regist_reward";
    }

    public String getOtherUserOpenId() {
        return "other_user_open_id";
    }

    public String getLink() {
        return "link";
    }

    public String getTelegram() {
        return "telegram";
    }

    public String getPwdMoney() {
        return "money_pwd";
    }

    public String getEmailVerified() {
        return "is_mail_verified";
    }

    public String getMobileVerified() {
        return "is_mobile_verified";
    }

    public String getEmptyStr() {
        return "";
    }

    public String getIntroduction() {
        return "introduction";
    }

    public String getLangByCountry() {
        return "lang";
    }

    public String getOpenId() {
        return "openid";
    }

    public String getCode() {
        return "code";
    }

    /**
     * Upper-case "ISO2" with a digit; comparisons must keep the capitals.
     */
    public String getISO2() {
        return "ISO2";
    }

    public String getName() {
        return "name";
    }

    public String getYear() {
        return "year";
    }

    public String getMonth() {
        return "month";
    }

    /**
     * Despite Path in the names, getFrontPath and getBackPath return only the words "front" and
     * "back".
     */
    public String getFrontPath() {
        return "front";
    }

    public String getBackPath() {
        return "back";
    }

    public String getBank() {
        return "bank";
    }

    public String getBankName() {
        return "bank_name";
    }

    public String getComment() {
        return "comment";
    }


}
