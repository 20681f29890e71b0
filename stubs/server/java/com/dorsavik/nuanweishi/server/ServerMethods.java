/*
 * Replacement for the back-end server that can't be had.
 *
 * Every methodName the app calls, doing the work on ReplacementServer's in-memory state:
 * accounts and tokens, SMS codes (printed, not sent), orders and their states, groups, workers and
 * applications, notices, system messages, bank cards, withdrawals and income, feedback, files.
 * Replies use the model field names as JSON keys. Codes: 100 ok, 101 no data / refused,
 * 103 rule failure, 418 unknown token.
 */
package com.dorsavik.nuanweishi.server;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

final class ServerMethods {

    static final class Reply {
        final int code;
        final String msg;
        final Object result;

        Reply(int code, String msg, Object result) {
            this.code = code;
            this.msg = msg;
            this.result = result;
        }
    }

    /** Methods answered without a login token. */
    private static final Set<String> OPEN = new HashSet<>(Arrays.asList(
            "getverifycodebyloginname", "login", "register", "forgetpwd", "updateloginname", "updatepwd",
            "gethelperinfo", "getstartpageinfo", "getversioninfo", "getappconfig", "getbanknamelist",
            "queryallfaulttypes", "getordergiveupreasonlist", "getlogingoffinfo", "selectusergrouplist"));

    private final ReplacementServer s;
    private final Random random = new Random();
    private final Gson gson = new Gson();

    // per-request
    private Map<String, String> p;
    private List<Map<String, Object>> files;
    private Map<String, Object> me;

    ServerMethods(ReplacementServer s) {
        this.s = s;
        for (Map<String, Object> a : s.accounts) {
            prepareAccount(a);
        }
        for (Map<String, Object> o : s.orders) {
            prepareOrder(o);
        }
        for (Map<String, Object> c : s.bankCards) {
            defaults(c, "isDefault", "0", "openingBankName", "");
        }
    }

    /** Fills an account's defaults; the seed's "password" and "applyGroupId" are kept internal ("_"). */
    private void prepareAccount(Map<String, Object> a) {
        if (a.containsKey("password")) {
            a.put("_password", String.valueOf(a.remove("password")));
        }
        if (a.containsKey("applyGroupId")) {
            a.put("_applyGroupId", String.valueOf(a.remove("applyGroupId")));
        }
        defaults(a, "workStatus", "1", "isOnline", "0", "approveStatus", "1", "approveRemark", "",
                "forbidStatus", "0", "forbidEndTime", "", "headImg", "", "nickName", a.get("loginName"), "sex", "1",
                "birthday", "", "idNumber", "", "frontImg", "", "backImg", "", "userMark", "", "deposit", "",
                "groupId", "0", "level", "0", "repairCount", "0", "lat", "", "lng", "", "lastLoginTime", "",
                "clientId", "", "canWithdrawIncome", "0.00", "totalIncome", "0.00", "toApproveIncome", "0.00",
                "withdrawMoney", "0.00", "_applyGroupId", "");
        if (!(a.get("isPrincipal") instanceof Boolean)) {
            a.put("isPrincipal", "true".equals(String.valueOf(a.get("isPrincipal"))));
        }
        if (a.get("userGalleryInfoEntityList") == null) {
            a.put("userGalleryInfoEntityList", new ArrayList<Object>());
        }
    }

    // =====================================================================================
    // dispatch
    // =====================================================================================

    Reply call(String method, Map<String, String> params, List<Map<String, Object>> upFiles, String token) {
        this.p = params;
        this.files = upFiles;
        String m = method.toLowerCase(Locale.ROOT);
        String uid = s.tokens.get(token);
        me = uid == null ? null : s.account(uid);
        if (me == null && !OPEN.contains(m)) {
            return new Reply(418, "登录已过期，请重新登录", null);
        }
        tick();
        switch (m) {
            // ---- login ----
            case "getverifycodebyloginname": return getVerifyCodeByLoginName();
            case "login": return login();
            case "register": return register();
            case "forgetpwd": return forgetPwd();
            case "updateloginname": return updateLoginName();
            case "updatepwd": return updatePwd();
            // ---- profile, files, content ----
            case "getuserinfobyuserid": return getUserInfoByUserId();
            case "selectusergrouplist": return list(s.groups, false);
            case "addauthinfo": return addAuthInfo();
            case "getusergalleryinfolist": return getUserGalleryInfoList();
            case "updateheadimg": return updateHeadImg();
            case "uploadfile": return uploadFile();
            case "uploadmultipartfile": return uploadMultipartFile();
            case "getnoticelist": return getNoticeList();
            case "gethelperinfo": return getHelperInfo();
            case "getstartpageinfo": return s.startPage.isEmpty() ? new Reply(101, "暂无启动页", null) : ok(s.startPage);
            case "getlogingoffinfo": return list(s.logingOffInfo, false);
            case "loggedoffaccount": return loggedOffAccount();
            case "addfeedback": return addFeedback();
            case "getversioninfo": return list(s.versions, false);
            // ---- bank cards, withdrawal, income ----
            case "getbanknamelist": return list(s.banks, false);
            case "getuserbankcardlist": return getUserBankCardList();
            case "adduserbankcard": return addUserBankCard();
            case "setuserbankcardstatus": return setUserBankCardStatus();
            case "deleteuserbankcard": return deleteUserBankCard();
            case "getwithdrawinfo": return getWithdrawInfo();
            case "addwithdrawinfo": return addWithdrawInfo();
            case "getwithdrawinfolist": return getWithdrawInfoList();
            case "getcanwithdraworderlist": return getCanWithdrawOrderList();
            case "updatewithdraworder": return updateWithdrawOrder();
            case "getaccountchangeinfolist": return getAccountChangeInfoList();
            // ---- worker orders ----
            case "homeindex": return homeIndex();
            case "getqueueorderlist": return workerList("queue");
            case "gettodoorderlist": return workerList("todo");
            case "getdoneorderlist": return workerList("done");
            case "getorderdetail":
            case "gettojoinorderdetail": return getOrderDetail();
            case "addorderqueue": return addOrderQueue();
            case "cancelorderqueue": return cancelOrderQueue();
            case "updateorderforrefuse": return updateOrderForRefuse();
            case "cancelupdateorderforrefuse": return cancelUpdateOrderForRefuse();
            case "getordergiveupreasonlist": return list(s.giveUpReasons, false);
            case "addordersign": return addOrderSign();
            case "signsms": return signSms();
            case "signsmsverify": return signSmsVerify();
            case "updateorderfordone": return updateOrderForDone(false);
            case "centerapproveaddsug": return updateOrderForDone(true);
            case "groupuser": return groupUser();
            case "transferorder": return transferOrder();
            case "transferordersms": return transferOrderSMS();
            case "modifyworkstatus": return modifyWorkStatus();
            case "updateuseronlinestatus": return updateUserOnLineStatus();
            case "updatedevicestate": return updateDeviceState();
            // ---- group (principal) ----
            case "numberofordersindifferentstatus": return numberOfOrdersInDifferentStatus();
            case "ordersindifferentstatus": return ordersInDifferentStatus();
            case "revieworder": return reviewOrder();
            case "centeraudit": return centerAudit();
            case "queryordersinthegroup": return queryOrdersInTheGroup();
            case "queryallfaulttypes": return list(s.faultTypes, false);
            case "transferwithgraborders": return transferWithGrabOrders();
            case "transfertoneworder": return transferToNewOrder();
            case "userlist": return userList();
            case "addusertogroup": return addUserToGroup();
            case "remoteusergroup": return remoteUserGroup();
            case "selectpengindreviewtbuser": return selectPengindReviewTbUser();
            case "shenheuser": return shenheUser();
            case "addnotice": return addNotice();
            case "delnotice": return delNotice();
            case "workergroupdynamics": return workerGroupDynamics();
            // ---- system ----
            case "getappconfig": return getAppConfig();
            case "getunreadusersysteminfocount": return getUnreadUserSystemInfoCount();
            case "getusersysteminfolist": return getUserSystemInfoList();
            case "readallusersysteminfo": return readAllUserSystemInfo();
            case "updateusersysteminfobyid": return updateUserSystemInfoById();
            case "deleteusersysteminfobyids": return deleteUserSystemInfoByIds();
            default: return new Reply(104, "未知接口：" + method, null);
        }
    }

    // =====================================================================================
    // login
    // =====================================================================================

    private Reply getVerifyCodeByLoginName() {
        String phone = param("loginName");
        String type = param("type");
        if (!phone.matches("1\\d{10}")) {
            return fail("请输入正确的手机号");
        }
        boolean registered = s.account(phone) != null;
        if (("1".equals(type) || "4".equals(type)) && registered) {
            return fail("该手机号已注册");
        }
        if (("2".equals(type) || "3".equals(type) || "5".equals(type)) && !registered) {
            return fail("该手机号未注册");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        s.lastSmsCode.put(phone, code);
        s.smsTypes.put(phone, type);
        System.out.println("SMS code for " + phone + ": " + code);
        return new Reply(100, "验证码已发送", null);
    }

    /** Checks (and uses up) the code last sent to phone for this purpose. */
    private boolean codeOk(String phone, String type, String code) {
        if (code.isEmpty() || !code.equals(s.lastSmsCode.get(phone))
                || (type != null && !type.equals(s.smsTypes.get(phone)))) {
            return false;
        }
        s.lastSmsCode.remove(phone);
        s.smsTypes.remove(phone);
        return true;
    }

    private Reply login() {
        String phone = param("loginName");
        String pwd = param("password");
        String loginType = param("loginType");
        Map<String, Object> a = s.account(phone);
        if (a == null) {
            return fail("该手机号未注册");
        }
        if ("1".equals(loginType)) {
            if (!codeOk(phone, "2", pwd)) {
                return fail("验证码错误");
            }
        } else if (!pwd.equals(a.get("_password"))) {
            return fail("密码错误");
        }
        String uid = str(a, "userId");
        s.tokens.values().removeIf(uid::equals); // one session per account
        String token = UUID.randomUUID().toString().replace("-", "");
        s.tokens.put(token, uid);
        String clientId = param("clientId");
        if (!clientId.isEmpty()) {
            a.put("clientId", clientId);
        }
        a.put("lastLoginTime", now());
        me = a;
        Map<String, Object> info = userView(a);
        Map<String, Object> t = new LinkedHashMap<>();
        t.put("token", token);
        t.put("userId", uid);
        info.put("token", t);
        return new Reply(100, "登录成功", info);
    }

    private Reply register() {
        String phone = param("loginName");
        String pwd = param("password");
        if (!phone.matches("1\\d{10}")) {
            return fail("请输入正确的手机号");
        }
        if (s.account(phone) != null) {
            return fail("该手机号已注册");
        }
        if (!codeOk(phone, "1", param("verifyCode"))) {
            return fail("验证码错误");
        }
        if (pwd.isEmpty()) {
            return fail("请输入密码");
        }
        Map<String, Object> a = new LinkedHashMap<>();
        a.put("userId", nextId(s.accounts, "userId"));
        a.put("loginName", phone);
        a.put("_password", pwd);
        a.put("nickName", phone.substring(0, 3) + "****" + phone.substring(7));
        a.put("isPrincipal", false);
        a.put("clientId", param("clientId"));
        a.put("createTime", now());
        s.accounts.add(a);
        prepareAccount(a);
        return new Reply(100, "注册成功", null);
    }

    private Reply forgetPwd() {
        String phone = param("loginName");
        Map<String, Object> a = s.account(phone);
        if (a == null) {
            return fail("该手机号未注册");
        }
        if (!codeOk(phone, "3", param("verifyCode"))) {
            return fail("验证码错误");
        }
        String pwd = param("newPassword");
        if (pwd.isEmpty()) {
            return fail("请输入新密码");
        }
        a.put("_password", pwd);
        return new Reply(100, "密码已重置，请登录", null);
    }

    private Reply updateLoginName() {
        Map<String, Object> a = s.account(param("loginName"));
        String newPhone = param("newLoginName");
        if (a == null) {
            return fail("账号不存在");
        }
        if (!param("password").equals(a.get("_password"))) {
            return fail("密码错误");
        }
        if (!newPhone.matches("1\\d{10}")) {
            return fail("请输入正确的手机号");
        }
        if (s.account(newPhone) != null) {
            return fail("该手机号已注册");
        }
        if (!codeOk(newPhone, "4", param("verifyCode"))) {
            return fail("验证码错误");
        }
        a.put("loginName", newPhone);
        s.tokens.values().removeIf(str(a, "userId")::equals);
        return new Reply(100, "手机号已修改，请重新登录", null);
    }

    private Reply updatePwd() {
        Map<String, Object> a = s.account(param("loginName"));
        if (a == null) {
            return fail("账号不存在");
        }
        if (!param("oldPassword").equals(a.get("_password"))) {
            return fail("原密码错误");
        }
        String pwd = param("newPassword");
        if (pwd.isEmpty()) {
            return fail("请输入新密码");
        }
        a.put("_password", pwd);
        s.tokens.values().removeIf(str(a, "userId")::equals);
        return new Reply(100, "密码已修改，请重新登录", null);
    }

    // =====================================================================================
    // profile, files, content
    // =====================================================================================

    private Map<String, Object> userView(Map<String, Object> a) {
        Map<String, Object> v = new LinkedHashMap<>(a);
        if ("0".equals(v.get("groupId")) && !str(a, "_applyGroupId").isEmpty()) {
            v.put("groupId", a.get("_applyGroupId")); // the group applied for, until approved
        }
        v.put("unreadCount", String.valueOf(unread(a)));
        v.put("isbusy", busy(a) ? "1" : "0");
        return v;
    }

    private Reply getUserInfoByUserId() {
        Map<String, Object> a = s.account(param("userId"));
        if (a == null) {
            a = me;
        }
        if ("1".equals(a.get("forbidStatus")) && !str(a, "forbidEndTime").isEmpty()
                && str(a, "forbidEndTime").compareTo(now()) < 0) {
            a.put("forbidStatus", "0");
            a.put("forbidEndTime", "");
        }
        String group = str(a, "groupId");
        if (!group.isEmpty() && !"0".equals(group) && find(s.groups, "groupId", group) == null) {
            return new Reply(300, "分组信息有误，请联系管理员", null);
        }
        return ok(userView(a));
    }

    private Reply addAuthInfo() {
        Map<String, Object> a = me;
        String groupId = param("groupId");
        if (!groupId.isEmpty() && find(s.groups, "groupId", groupId) == null) {
            return fail("请选择正确的分组");
        }
        put(a, "backImg", param("backImg"));
        put(a, "frontImg", param("frontImg"));
        put(a, "headImg", param("headImg"));
        put(a, "birthday", param("birthday"));
        put(a, "idNumber", param("idNumber"));
        put(a, "nickName", param("nickName"));
        put(a, "sex", param("sex"));
        put(a, "userMark", param("userMark"));
        List<Object> gallery = new ArrayList<>();
        for (Map<String, Object> g : parseGallery(param("galleryList"))) {
            String gid = str(g, "galleryId");
            if (gid.isEmpty() || "0".equals(gid)) {
                gid = String.valueOf(++galleryCounter + 1000);
            }
            Map<String, Object> e = new LinkedHashMap<>();
            e.put("galleryId", gid);
            e.put("userId", a.get("userId"));
            e.put("bigImg", g.get("bigImg"));
            e.put("thumbImg", g.get("thumbImg"));
            e.put("sourceImg", g.get("sourceImg"));
            gallery.add(e);
        }
        a.put("userGalleryInfoEntityList", gallery);
        a.put("_applyGroupId", groupId);
        a.put("approveStatus", "2");
        a.put("approveRemark", "");
        return new Reply(100, "资料已提交，请等待审核", null);
    }

    private int galleryCounter;

    /** The gallery string the app sends: a JSON array of objects {galleryId, thumbImg, sourceImg, bigImg}. */
    @SuppressWarnings("unchecked")
    private List<Map<String, Object>> parseGallery(String text) {
        List<Map<String, Object>> out = new ArrayList<>();
        if (text.trim().isEmpty()) {
            return out;
        }
        for (JsonElement e : JsonParser.parseString(text).getAsJsonArray()) {
            out.add((Map<String, Object>) ReplacementServer.plain(e));
        }
        return out;
    }

    @SuppressWarnings("unchecked")
    private Reply getUserGalleryInfoList() {
        Map<String, Object> a = s.account(param("userId"));
        if (a == null) {
            a = me;
        }
        return list((List<Map<String, Object>>) (List<?>) a.get("userGalleryInfoEntityList"), true);
    }

    private Reply updateHeadImg() {
        String head = param("headImg");
        if (head.isEmpty()) {
            return fail("请上传头像");
        }
        me.put("headImg", head);
        return new Reply(100, "头像已修改", null);
    }

    private Map<String, Object> uploadInfo(Map<String, Object> file) {
        Map<String, Object> r = new LinkedHashMap<>();
        String url = str(file, "url");
        r.put("thumbImgUrl", url);
        r.put("uploadUrl", url);
        r.put("sourceImgUrl", url);
        r.put("bigImgUrl", url);
        return r;
    }

    private Reply uploadFile() {
        if (files.isEmpty()) {
            return fail("请选择要上传的文件");
        }
        return new Reply(100, "上传成功", uploadInfo(files.get(0)));
    }

    private Reply uploadMultipartFile() {
        if (files.isEmpty()) {
            return fail("请选择要上传的文件");
        }
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> f : files) {
            out.add(uploadInfo(f));
        }
        return new Reply(100, "上传成功", out);
    }

    private Reply getNoticeList() {
        String groupId = param("groupId");
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> n : s.notices) {
            if (groupId.isEmpty() ? str(n, "groupId").isEmpty() : groupId.equals(n.get("groupId"))) {
                rows.add(n);
            }
        }
        rows.sort(byNumber("noticeId").reversed());
        return list(rows, true);
    }

    private Reply getHelperInfo() {
        Map<String, Object> h = find(s.helpers, "helperId", param("explainId"));
        return h == null ? new Reply(101, "暂无内容", null) : ok(h);
    }

    private Reply loggedOffAccount() {
        me.put("_cancelled", true);
        me.put("isOnline", "0");
        me.put("groupId", "0");
        s.tokens.values().removeIf(str(me, "userId")::equals);
        return new Reply(100, "账号已注销", null);
    }

    private Reply addFeedback() {
        String content = param("content");
        if (content.trim().isEmpty()) {
            return fail("请输入反馈内容");
        }
        Map<String, Object> f = new LinkedHashMap<>();
        f.put("feedbackId", nextId(s.feedback, "feedbackId"));
        f.put("userId", me.get("userId"));
        f.put("content", content);
        f.put("feedbackType", orElse(param("feedbackType"), "1"));
        f.put("loginName", orElse(param("loginName"), str(me, "loginName")));
        f.put("phone", param("phone"));
        f.put("images", imageUrls());
        f.put("createTime", now());
        s.feedback.add(f);
        return new Reply(100, "感谢您的反馈", null);
    }

    // =====================================================================================
    // bank cards, withdrawal, income
    // =====================================================================================

    private List<Map<String, Object>> myCards() {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> c : s.bankCards) {
            if (me.get("userId").equals(c.get("userId"))) {
                rows.add(c);
            }
        }
        rows.sort(Comparator.comparing(c -> "1".equals(c.get("isDefault")) ? 0 : 1));
        return rows;
    }

    private Reply getUserBankCardList() {
        return list(myCards(), true);
    }

    private Reply addUserBankCard() {
        String number = param("cardNumber").replace(" ", "");
        if (param("bankName").isEmpty() || number.length() < 4 || param("masterName").isEmpty()) {
            return fail("请填写完整的银行卡信息");
        }
        if (!codeOk(str(me, "loginName"), "5", param("verifyCode"))) {
            return fail("验证码错误");
        }
        boolean makeDefault = "1".equals(param("isDefault")) || myCards().isEmpty();
        if (makeDefault) {
            for (Map<String, Object> c : myCards()) {
                c.put("isDefault", "0");
            }
        }
        Map<String, Object> c = new LinkedHashMap<>();
        c.put("userCardId", nextId(s.bankCards, "userCardId"));
        c.put("userId", me.get("userId"));
        c.put("bankName", param("bankName"));
        c.put("cardNumber", number);
        c.put("masterName", param("masterName"));
        c.put("openingBankName", param("openingBankName"));
        c.put("isDefault", makeDefault ? "1" : "0");
        c.put("createTime", now());
        s.bankCards.add(c);
        return new Reply(100, "银行卡已添加", null);
    }

    private Map<String, Object> myCard(String id) {
        Map<String, Object> c = find(s.bankCards, "userCardId", id);
        return c != null && me.get("userId").equals(c.get("userId")) ? c : null;
    }

    private Reply setUserBankCardStatus() {
        Map<String, Object> c = myCard(param("userCardId"));
        if (c == null) {
            return fail("银行卡不存在");
        }
        if ("1".equals(param("isDefault"))) {
            for (Map<String, Object> o : myCards()) {
                o.put("isDefault", "0");
            }
            c.put("isDefault", "1");
            return new Reply(100, "已设为默认银行卡", null);
        }
        c.put("isDefault", "0");
        return new Reply(100, "已取消默认银行卡", null);
    }

    private Reply deleteUserBankCard() {
        Map<String, Object> c = myCard(param("userCardId"));
        if (c == null) {
            return fail("银行卡不存在");
        }
        s.bankCards.remove(c);
        return new Reply(100, "银行卡已删除", null);
    }

    private Reply getWithdrawInfo() {
        if (s.withdrawInfo.isEmpty()) {
            return new Reply(101, "暂无提现说明", null);
        }
        Map<String, Object> w = new LinkedHashMap<>(s.withdrawInfo);
        w.put("withdrawMoney", me.get("canWithdrawIncome"));
        return ok(w);
    }

    private Reply addWithdrawInfo() {
        Map<String, Object> card = myCard(param("userCardId"));
        if (card == null) {
            return fail("请选择银行卡");
        }
        BigDecimal amount = money(param("withdrawMoney").replace(",", ""));
        BigDecimal balance = money(str(me, "canWithdrawIncome"));
        if (amount.signum() <= 0) {
            return fail("请输入提现金额");
        }
        if (amount.compareTo(balance) > 0) {
            return fail("可提现金额不足");
        }
        me.put("canWithdrawIncome", fmt(balance.subtract(amount)));
        me.put("toApproveIncome", fmt(money(str(me, "toApproveIncome")).add(amount)));
        Map<String, Object> w = new LinkedHashMap<>();
        w.put("withdrawId", nextId(s.withdrawals, "withdrawId"));
        w.put("userId", me.get("userId"));
        w.put("userCardId", card.get("userCardId"));
        w.put("withdrawAccount", fmt(amount));
        w.put("withdrawCash", fmt(amount));
        w.put("bankName", card.get("bankName"));
        w.put("openingBankName", card.get("openingBankName"));
        w.put("cardNumber", card.get("cardNumber"));
        w.put("masterName", card.get("masterName"));
        w.put("dealState", "1");
        w.put("remark", "");
        w.put("createTime", now());
        w.put("updateTime", "");
        s.withdrawals.add(w);
        change(me, "提现申请", "提现到" + card.get("bankName") + "(" + tail(str(card, "cardNumber")) + ")", amount, "2");
        return new Reply(100, "提现申请已提交", null);
    }

    private Reply getWithdrawInfoList() {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> w : s.withdrawals) {
            if (me.get("userId").equals(w.get("userId"))) {
                rows.add(w);
            }
        }
        rows.sort(byNumber("withdrawId").reversed());
        return list(rows, true);
    }

    private Reply getCanWithdrawOrderList() {
        double[] pt = point(param("lat"), param("lng"));
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> o : s.orders) {
            if (me.get("userId").equals(o.get("userId")) && "10".equals(o.get("orderStatus"))
                    && "1".equals(o.get("financeApproveStatus")) && "0".equals(o.get("withdrawStatus"))) {
                rows.add(orderView(o, pt));
            }
        }
        return list(rows, true);
    }

    private Reply updateWithdrawOrder() {
        List<Map<String, Object>> claim = new ArrayList<>();
        for (String id : param("repairIds").split(",")) {
            Map<String, Object> o = s.order(id.trim());
            if (o == null || !me.get("userId").equals(o.get("userId")) || !"10".equals(o.get("orderStatus"))
                    || !"0".equals(o.get("withdrawStatus"))) {
                return fail("订单不可提取：" + id);
            }
            claim.add(o);
        }
        if (claim.isEmpty()) {
            return fail("请选择订单");
        }
        for (Map<String, Object> o : claim) {
            BigDecimal cash = money(str(o, "withdrawCash"));
            o.put("withdrawStatus", "1");
            o.put("updateTime", now());
            me.put("canWithdrawIncome", fmt(money(str(me, "canWithdrawIncome")).add(cash)));
            me.put("totalIncome", fmt(money(str(me, "totalIncome")).add(cash)));
            change(me, "订单佣金", str(o, "typeName") + " 订单" + o.get("repairId") + " 佣金入账", cash, "1");
        }
        return new Reply(100, "佣金已转入账户", null);
    }

    private void change(Map<String, Object> a, String title, String detail, BigDecimal fees, String type) {
        Map<String, Object> c = new LinkedHashMap<>();
        c.put("changeId", nextId(s.accountChanges, "changeId"));
        c.put("userId", a.get("userId"));
        c.put("changeTitle", title);
        c.put("changeDetail", detail);
        c.put("accountChangeFees", fmt(fees));
        c.put("accountBalance", a.get("canWithdrawIncome"));
        c.put("isIncome", "1".equals(type) ? "1" : "0");
        c.put("changeType", type);
        c.put("remark", "");
        c.put("createTime", now());
        s.accountChanges.add(c);
    }

    private Reply getAccountChangeInfoList() {
        long from = day(param("startTime"), 0);
        long to = day(param("endTime"), 1); // the end day is included
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> c : s.accountChanges) {
            long t = time(str(c, "createTime"));
            if (me.get("userId").equals(c.get("userId")) && (from < 0 || t >= from) && (to < 0 || t < to)) {
                rows.add(c);
            }
        }
        rows.sort(byNumber("changeId").reversed());
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("userId", me.get("userId"));
        r.put("totalIncome", me.get("totalIncome"));
        r.put("canWithdrawIncome", me.get("canWithdrawIncome"));
        r.put("toApproveIncome", me.get("toApproveIncome"));
        r.put("withdrawMoney", me.get("canWithdrawIncome")); // the app withdraws up to this amount
        r.put("list", page(rows));
        return ok(r);
    }

    // =====================================================================================
    // worker orders
    // =====================================================================================

    private void prepareOrder(Map<String, Object> o) {
        Map<String, Object> type = find(s.faultTypes, "typeId", str(o, "typeId"));
        defaults(o, "orderStatus", "2", "giveUpStatus", "", "queueStatus", "0", "queueCount", "0", "dispatchType", "",
                "urgent", "0", "discount", "1", "userId", "", "withdrawStatus", "0", "withdrawCash", "",
                "withdrawId", "", "createTime", now(), "updateTime", now(), "dispatchTime", "", "approveTime", "",
                "minOrderPeople", type == null ? "1" : orElse(str(type, "minOrderPeople"), "1"),
                "typeName", type == null ? "" : type.get("typeName"),
                "orderReward", type == null ? "0" : type.get("typeCommission"),
                "contenUrl", "", "financeApproveStatus", "0", "awardAmountDetail", "[]", "groupId", "",
                "customerName", "", "customerId", "", "estateId", "", "estateName", "", "estateAddress", "",
                "estateLat", "", "estateLng", "", "bugDetail", "", "businessId", "", "incomingCall", "",
                "followUpCall", "", "appointmentTime", "", "withdrawStatus", "0");
        if (!(o.get("_queue") instanceof List)) {
            o.put("_queue", new ArrayList<String>());
        }
        if (!(o.get("historyNodes") instanceof List)) {
            o.put("historyNodes", new ArrayList<Object>());
            addNode(o, "start", "开始", null, "", "");
            addNode(o, "placeAnOrder", "客户下单", null, "客户" + str(o, "customerName") + "报修", "");
        }
        o.putIfAbsent("_createMillis", time(str(o, "createTime")));
        if ("4".equals(o.get("orderStatus")) && o.get("_signDeadline") == null) {
            o.put("_signDeadline", System.currentTimeMillis() + minutes("sign_minutes", 60));
        }
        if (("5".equals(o.get("orderStatus")) || "9".equals(o.get("orderStatus"))) && o.get("_finishDeadline") == null) {
            o.put("_finishDeadline", System.currentTimeMillis() + minutes("finish_minutes", 1440));
        }
    }

    /** Adds a workflow node (newest first) done by user (null = system). */
    @SuppressWarnings("unchecked")
    private void addNode(Map<String, Object> o, String nodeId, String nodeName, Map<String, Object> user,
                         String remark, String images) {
        Map<String, Object> comment = new LinkedHashMap<>();
        comment.put("operate", user == null ? nodeName : user.get("nickName") + " " + nodeName);
        comment.put("bigImgs", images);
        comment.put("thumbImgs", images);
        comment.put("sourceImgs", images);
        comment.put("remark", remark);
        comment.put("reviewResult", "");
        Map<String, Object> n = new LinkedHashMap<>();
        n.put("assigneeId", user == null ? "" : user.get("userId"));
        n.put("assigneeName", user == null ? "" : user.get("loginName"));
        n.put("assigneeNickName", user == null ? "系统" : user.get("nickName"));
        n.put("startTime", now());
        n.put("endTime", now());
        n.put("nodeName", nodeName);
        n.put("nodeId", nodeId);
        n.put("comment", comment);
        ((List<Object>) o.get("historyNodes")).add(0, n);
        o.put("updateTime", now());
    }

    /** Time-driven changes: grab timeout (2/3 -> 4 with dispatchType -1, for the principal to dispatch), sign timeout (4 -> 8). */
    private void tick() {
        long t = System.currentTimeMillis();
        for (Map<String, Object> o : s.orders) {
            String st = str(o, "orderStatus");
            if (("2".equals(st) || "3".equals(st))
                    && ((Number) o.get("_createMillis")).longValue() + minutes("grab_timeout_minutes", 30) < t) {
                o.put("orderStatus", "4");
                o.put("dispatchType", "-1");
                addNode(o, "grabTimeout", "抢单超时", null, "无人接单，等待组长派单", "");
            } else if ("4".equals(st) && o.get("_signDeadline") != null
                    && ((Number) o.get("_signDeadline")).longValue() + minutes("sign_overdue_minutes", 120) < t) {
                o.put("orderStatus", "8");
                addNode(o, "signTimeout", "签到超时", null, "师傅未按时签到", "");
            }
        }
    }

    private long minutes(String key, long def) {
        try {
            return (long) (Double.parseDouble(s.config.get(key)) * 60000L);
        } catch (RuntimeException e) {
            return def * 60000L;
        }
    }

    @SuppressWarnings("unchecked")
    private List<String> queue(Map<String, Object> o) {
        return (List<String>) o.get("_queue");
    }

    /** OrderInfo of an order as seen by the caller (distance from pt, countdowns, own queue state). */
    private Map<String, Object> orderView(Map<String, Object> o, double[] pt) {
        Map<String, Object> v = new LinkedHashMap<>(o);
        v.put("distance", distance(o, pt));
        List<String> q = queue(o);
        v.put("queueCount", String.valueOf(q.size()));
        boolean queued = me != null && q.contains(str(me, "userId"));
        v.put("queueStatus", queued && "2".equals(o.get("orderStatus")) ? "1" : "0");
        long t = System.currentTimeMillis();
        v.put("signCountdown", o.get("_signDeadline") == null ? "0"
                : String.valueOf((((Number) o.get("_signDeadline")).longValue() - t) / 1000));
        v.put("finishedCountdown", o.get("_finishDeadline") == null ? "0"
                : String.valueOf((((Number) o.get("_finishDeadline")).longValue() - t) / 1000));
        Map<String, Object> worker = s.account(str(o, "userId"));
        v.put("userName", worker == null ? "" : worker.get("nickName"));
        return v;
    }

    private boolean mine(Map<String, Object> o) {
        return me.get("userId").equals(o.get("userId"));
    }

    private boolean typeMatch(Map<String, Object> o, String typeIds) {
        if (typeIds.isEmpty() || "0".equals(typeIds)) {
            return true;
        }
        return Arrays.asList(typeIds.split(",")).contains(str(o, "typeId"));
    }

    private List<Map<String, Object>> openOrders(String typeIds, double[] pt, String orderType) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> o : s.orders) {
            if ("2".equals(o.get("orderStatus")) && !queue(o).contains(str(me, "userId")) && typeMatch(o, typeIds)) {
                rows.add(orderView(o, pt));
            }
        }
        if ("1".equals(orderType)) {
            rows.sort(Comparator.comparing((Map<String, Object> r) -> money(str(r, "orderReward"))).reversed());
        } else {
            rows.sort(Comparator.comparing((Map<String, Object> r) -> money(orElse(str(r, "distance"), "0"))));
        }
        return rows;
    }

    private List<Map<String, Object>> workerRows(String which, double[] pt, String typeIds) {
        long from = day(param("startTime"), 0);
        long to = day(param("endTime"), 0); // the end day is excluded
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> o : s.orders) {
            String st = str(o, "orderStatus");
            boolean in;
            if ("queue".equals(which)) {
                in = queue(o).contains(str(me, "userId"));
            } else if ("todo".equals(which)) {
                in = mine(o) && Arrays.asList("4", "5", "9").contains(st);
            } else {
                long t = time(str(o, "updateTime"));
                in = mine(o) && (Arrays.asList("6", "7", "8", "10", "11", "13").contains(st)
                        || "2".equals(o.get("giveUpStatus")) || "6".equals(o.get("giveUpStatus")))
                        && (from < 0 || t >= from) && (to < 0 || t < to);
            }
            if (in && typeMatch(o, typeIds)) {
                rows.add(orderView(o, pt));
            }
        }
        rows.sort(Comparator.comparing((Map<String, Object> r) -> str(r, "updateTime")).reversed());
        return rows;
    }

    private Reply homeIndex() {
        double[] pt = point(param("lat"), param("lng"));
        if (pt != null) {
            me.put("lat", String.valueOf(pt[0]));
            me.put("lng", String.valueOf(pt[1]));
        }
        String typeIds = param("typeIds");
        List<Map<String, Object>> open = openOrders(typeIds, pt, param("orderType"));
        Map<String, Object> counts = new LinkedHashMap<>();
        counts.put("tojoinCount", String.valueOf(open.size()));
        counts.put("queueCount", String.valueOf(workerRows("queue", pt, "0").size()));
        counts.put("todoCount", String.valueOf(workerRows("todo", pt, "0").size()));
        counts.put("doneCount", String.valueOf(workerRows("done", pt, "0").size()));
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("orderCount", counts);
        r.put("tojoinOrderList", page(open));
        r.put("bugTypeList", s.faultTypes);
        List<Map<String, Object>> platform = new ArrayList<>();
        for (Map<String, Object> n : s.notices) {
            if (str(n, "groupId").isEmpty()) {
                platform.add(n);
            }
        }
        platform.sort(byNumber("noticeId").reversed());
        r.put("noticeList", platform);
        r.put("IsOnline", orElse(str(me, "isOnline"), "0"));
        r.putAll(counts);
        return ok(r);
    }

    private Reply workerList(String which) {
        double[] pt = point(param("lat"), param("lng"));
        List<Map<String, Object>> rows = workerRows(which, pt, param("typeIds"));
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("count", String.valueOf(rows.size()));
        r.put("list", page(rows));
        return ok(r);
    }

    private Reply getOrderDetail() {
        Map<String, Object> o = s.order(param("repairId"));
        if (o == null) {
            return new Reply(101, "订单不存在", null);
        }
        return ok(orderView(o, point(param("lat"), param("lng"))));
    }

    private Reply addOrderQueue() {
        Map<String, Object> o = s.order(param("repairId"));
        String uid = str(me, "userId");
        if (o == null) {
            return new Reply(101, "订单不存在", null);
        }
        if (!"4".equals(me.get("approveStatus"))) {
            return new Reply(101, "资料审核通过后才能抢单", null);
        }
        if ("1".equals(me.get("forbidStatus"))) {
            return new Reply(101, "您已被禁止接单至" + me.get("forbidEndTime"), null);
        }
        if (!"2".equals(o.get("orderStatus"))) {
            return new Reply(101, "该订单已被抢", null);
        }
        if (queue(o).contains(uid)) {
            return new Reply(101, "您已在排队中", null);
        }
        queue(o).add(uid);
        o.put("queueStatus", "1");
        o.put("queueCount", String.valueOf(queue(o).size()));
        addNode(o, "queue", "抢单排队", me, "", "");
        int need = (int) number(str(o, "minOrderPeople"), 1);
        if (queue(o).size() >= Math.max(1, need)) {
            Map<String, Object> winner = s.account(queue(o).get(0));
            assign(o, winner, "2", "系统派单");
            boolean mineNow = winner == me;
            return new Reply(100, mineNow ? "抢单成功，订单已派给您" : "抢单成功，订单已派出", null);
        }
        return new Reply(100, "抢单成功，请等待派单", null);
    }

    /** Gives the order to a worker: status 4 (wait for sign-in), sign deadline, history, message. */
    private void assign(Map<String, Object> o, Map<String, Object> worker, String dispatchType, String how) {
        String uid = str(worker, "userId");
        queue(o).remove(uid);
        o.put("userId", uid);
        o.put("orderStatus", "4");
        o.put("dispatchType", dispatchType);
        o.put("dispatchTime", now());
        o.put("giveUpStatus", "");
        o.put("_signDeadline", System.currentTimeMillis() + minutes("sign_minutes", 60));
        o.remove("_finishDeadline");
        addNode(o, "GrabAnOrder", how, worker, how + "：" + worker.get("nickName"), "");
        message(worker, "订单派单通知", "订单" + o.get("repairId") + "（" + o.get("typeName") + "）已派给您，请按时上门签到");
    }

    private Reply cancelOrderQueue() {
        Map<String, Object> o = s.order(param("repairId"));
        if (o == null || !queue(o).remove(str(me, "userId"))) {
            return new Reply(101, "您不在该订单的排队中", null);
        }
        o.put("queueCount", String.valueOf(queue(o).size()));
        if (queue(o).isEmpty() && "2".equals(o.get("orderStatus"))) {
            o.put("queueStatus", "0");
        }
        return new Reply(100, "已取消排队", null);
    }

    private Map<String, Object> myOrder(String... statuses) {
        Map<String, Object> o = s.order(param("repairId"));
        if (o == null || !mine(o) || !Arrays.asList(statuses).contains(str(o, "orderStatus"))) {
            return null;
        }
        return o;
    }

    private Reply updateOrderForRefuse() {
        Map<String, Object> o = myOrder("4", "5", "9");
        if (o == null) {
            return fail("该订单当前不能放弃");
        }
        if ("1".equals(o.get("giveUpStatus"))) {
            return fail("放弃申请正在审核中");
        }
        String images = String.join(",", imageUrls());
        o.put("giveUpStatus", "1");
        o.put("_giveUpReason", param("giveUpReason"));
        addNode(o, "giveUp", "申请放弃", me, orElse(param("remark"), param("giveUpReason")), images);
        return new Reply(100, "放弃申请已提交，请等待审核", null);
    }

    private Reply cancelUpdateOrderForRefuse() {
        Map<String, Object> o = s.order(param("repairId"));
        if (o == null || !mine(o) || !"1".equals(o.get("giveUpStatus"))) {
            return new Reply(101, "没有待审核的放弃申请", null);
        }
        o.put("giveUpStatus", "");
        addNode(o, "giveUpCancel", "撤回放弃申请", me, "", "");
        return new Reply(100, "已撤回放弃申请", null);
    }

    private Reply addOrderSign() {
        Map<String, Object> o = myOrder("4");
        if (o == null) {
            return fail("该订单当前不能签到");
        }
        List<String> urls = new ArrayList<>();
        for (Map<String, Object> g : parseGallery(param("signGallery"))) {
            urls.add(str(g, "sourceImg"));
        }
        urls.addAll(imageUrls());
        o.put("orderStatus", "5");
        o.put("_signTime", now());
        o.remove("_signDeadline");
        o.put("_finishDeadline", System.currentTimeMillis() + minutes("finish_minutes", 1440));
        addNode(o, "sign", "上门签到", me, param("remark"), String.join(",", urls));
        return new Reply(100, "签到成功", null);
    }

    private Reply signSms() {
        Map<String, Object> o = myOrder("4");
        if (o == null) {
            return fail("该订单当前不能签到");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        o.put("_signCode", code);
        String phone = orElse(str(o, "incomingCall"), str(me, "loginName"));
        s.lastSmsCode.put(phone, code);
        s.smsTypes.put(phone, "sign");
        System.out.println("SMS code for " + phone + ": " + code);
        return new Reply(100, "验证码已发送给客户", null);
    }

    private Reply signSmsVerify() {
        Map<String, Object> o = myOrder("4");
        if (o == null || str(o, "_signCode").isEmpty() || !str(o, "_signCode").equals(param("verifyCode"))) {
            return fail("验证码错误");
        }
        o.remove("_signCode");
        return new Reply(100, "验证成功", null);
    }

    private Reply updateOrderForDone(boolean supplement) {
        Map<String, Object> o = supplement ? myOrder("9") : myOrder("5");
        if (o == null) {
            return fail(supplement ? "该订单当前不需要补充资料" : "该订单当前不能完工");
        }
        List<String> urls = imageUrls();
        if (urls.isEmpty()) {
            return fail("请上传照片");
        }
        o.put("orderStatus", "6");
        o.remove("_finishDeadline");
        addNode(o, supplement ? "supplement" : "done", supplement ? "补充资料" : "完工确认", me,
                param("remark").trim(), String.join(",", urls));
        return new Reply(100, "已提交，请等待审核", null);
    }

    private List<Map<String, Object>> members(String groupId) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> a : s.accounts) {
            if (!Boolean.TRUE.equals(a.get("_cancelled")) && !groupId.isEmpty() && !"0".equals(groupId)
                    && groupId.equals(a.get("groupId"))) {
                rows.add(a);
            }
        }
        return rows;
    }

    private Reply groupUser() {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> a : members(orElse(param("groupId"), str(me, "groupId")))) {
            Map<String, Object> r = new LinkedHashMap<>();
            for (String k : Arrays.asList("userId", "nickName", "loginName", "headImg", "isOnline", "approveStatus",
                    "forbidStatus")) {
                r.put(k, a.get(k));
            }
            rows.add(r);
        }
        return list(rows, false);
    }

    private Reply transferOrder() {
        Map<String, Object> o = s.order(param("repairId"));
        Map<String, Object> to = s.account(param("userId"));
        if (o == null || to == null) {
            return fail("订单或师傅不存在");
        }
        if (!mine(o) && !isPrincipalOf(o)) {
            return fail("无权转派该订单");
        }
        if (!Arrays.asList("2", "3", "4", "5", "9").contains(str(o, "orderStatus"))) {
            return fail("该订单当前不能转派");
        }
        if (to == me) {
            return fail("不能转派给自己");
        }
        String from = orElse(param("nickName"), str(me, "nickName"));
        String st = str(o, "orderStatus");
        if (Arrays.asList("2", "3").contains(st)) {
            assign(o, to, "0", "转派");
        } else {
            o.put("userId", to.get("userId"));
            o.put("dispatchType", "0");
            o.put("dispatchTime", now());
            o.put("giveUpStatus", "");
            addNode(o, "transfer", "转派", me, from + "将订单转派给" + orElse(param("toNickName"), str(to, "nickName")), "");
            message(to, "订单转派通知", from + "将订单" + o.get("repairId") + "（" + o.get("typeName") + "）转派给您");
        }
        return new Reply(100, "转派成功", null);
    }

    private boolean isPrincipalOf(Map<String, Object> o) {
        return Boolean.TRUE.equals(me.get("isPrincipal")) && str(me, "groupId").equals(o.get("groupId"));
    }

    private Reply transferOrderSMS() {
        Map<String, Object> o = s.order(param("repairId"));
        Map<String, Object> to = s.account(param("userId"));
        if (o == null || to == null) {
            return fail("订单或师傅不存在");
        }
        String text = "您有新的" + orElse(param("typeName"), str(o, "typeName")) + "订单（" + o.get("repairId")
                + "），请及时处理";
        System.out.println("SMS to " + to.get("loginName") + ": " + text);
        message(to, "订单短信通知", text);
        return new Reply(100, "短信已发送", null);
    }

    private Reply modifyWorkStatus() {
        String st = param("workStatus");
        if (!"0".equals(st) && !"1".equals(st)) {
            return fail("设置失败");
        }
        me.put("workStatus", st);
        return new Reply(100, "1".equals(st) ? "已上班" : "已下班", null);
    }

    private Reply updateUserOnLineStatus() {
        Map<String, Object> a = s.account(param("userId"));
        if (a == null) {
            a = me;
        }
        String on = param("isOnline");
        if ("1".equals(on) && !"4".equals(a.get("approveStatus"))) {
            return new Reply(101, "资料审核通过后才能上线", null);
        }
        a.put("isOnline", "1".equals(on) ? "1" : "0");
        return new Reply(100, "1".equals(on) ? "已上线" : "已下线", null);
    }

    /** Binds the client id to the account that userId names ("0": none) and takes it off every other. */
    private Reply updateDeviceState() {
        String clientId = param("clientId");
        for (Map<String, Object> a : s.accounts) {
            if (clientId.equals(a.get("clientId"))) {
                a.put("clientId", "");
            }
        }
        Map<String, Object> a = s.account(param("userId"));
        if (a != null) {
            a.put("clientId", clientId);
        }
        return new Reply(100, "ok", null);
    }

    // =====================================================================================
    // group (principal)
    // =====================================================================================

    private String myGroup() {
        return str(me, "groupId");
    }

    private List<Map<String, Object>> groupOrders(String groupId) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> o : s.orders) {
            if (groupId.equals(o.get("groupId"))) {
                rows.add(o);
            }
        }
        return rows;
    }

    private boolean waitingReview(Map<String, Object> o) {
        return "6".equals(o.get("orderStatus")) || "1".equals(o.get("giveUpStatus"));
    }

    private Reply numberOfOrdersInDifferentStatus() {
        int pending = 0, urgent = 0, complaint = 0, processing = 0, approving = 0, overtime = 0, approved = 0;
        for (Map<String, Object> o : groupOrders(orElse(param("groupId"), myGroup()))) {
            String st = str(o, "orderStatus");
            if ("2".equals(st) || "3".equals(st)) {
                pending++;
                urgent += "1".equals(o.get("urgent")) ? 1 : 0;
                complaint += "2".equals(o.get("urgent")) ? 1 : 0;
            }
            processing += Arrays.asList("4", "5", "9").contains(st) ? 1 : 0;
            approving += waitingReview(o) ? 1 : 0;
            overtime += "4".equals(st) && "-1".equals(o.get("dispatchType")) || "8".equals(st) ? 1 : 0;
            approved += "10".equals(st) ? 1 : 0;
        }
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("pendingOrder", String.valueOf(pending));
        r.put("approvedOrder", String.valueOf(approved));
        r.put("urgentOrder", String.valueOf(urgent));
        r.put("complaintOrder", String.valueOf(complaint));
        r.put("processingOrder", String.valueOf(processing));
        r.put("approvingOrder", String.valueOf(approving));
        r.put("overtimeOrder", String.valueOf(overtime));
        return ok(r);
    }

    private Map<String, Object> pageWrapper(List<Map<String, Object>> rows) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("total", String.valueOf(rows.size()));
        r.put("list", page(rows));
        return r;
    }

    private List<Map<String, Object>> views(List<Map<String, Object>> orders) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> o : orders) {
            rows.add(orderView(o, null));
        }
        rows.sort(Comparator.comparing((Map<String, Object> r) -> str(r, "createTime")).reversed());
        return rows;
    }

    private Reply ordersInDifferentStatus() {
        List<String> statuses = Arrays.asList(param("orderStatusList").split(","));
        String deal = param("dealType");
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> o : groupOrders(myGroup())) {
            if (statuses.contains(str(o, "orderStatus")) && (deal.isEmpty() || deal.equals(o.get("urgent")))) {
                rows.add(o);
            }
        }
        return ok(pageWrapper(views(rows)));
    }

    private Reply reviewOrder() {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> o : groupOrders(myGroup())) {
            if (waitingReview(o)) {
                rows.add(o);
            }
        }
        return list(views(rows), true);
    }

    @SuppressWarnings("unchecked")
    private Reply centerAudit() {
        Map<String, Object> o = s.order(param("repairId"));
        if (o == null || !isPrincipalOf(o) || !waitingReview(o)) {
            return fail("该订单当前不能审核");
        }
        String type = param("type");
        String remark = param("remark");
        Map<String, Object> worker = s.account(str(o, "userId"));
        String result;
        if ("1".equals(o.get("giveUpStatus"))) {
            if ("1".equals(type)) {
                o.put("giveUpStatus", "2");
                o.put("orderStatus", "8");
                result = "同意放弃";
            } else if ("2".equals(type)) {
                o.put("giveUpStatus", "2");
                o.put("orderStatus", "13");
                result = "终止订单";
            } else {
                o.put("giveUpStatus", "4");
                result = "驳回放弃申请";
            }
        } else if ("1".equals(type)) {
            BigDecimal num = money(param("rewardAmount"));
            o.put("orderStatus", "10");
            o.put("financeApproveStatus", "1");
            o.put("withdrawStatus", "0");
            o.put("approveTime", now());
            o.put("withdrawCash", fmt(money(str(o, "orderReward")).add(num).max(BigDecimal.ZERO)));
            if (num.signum() != 0) {
                List<Object> award = new ArrayList<>();
                try {
                    award = (List<Object>) ReplacementServer.plain(JsonParser.parseString(
                            orElse(str(o, "awardAmountDetail"), "[]")));
                } catch (RuntimeException ignored) {
                    // keep an empty list
                }
                Map<String, Object> item = new LinkedHashMap<>();
                item.put("dictLabel", orElse(param("reason"), "奖惩"));
                item.put("dictValue", num.stripTrailingZeros().toPlainString());
                award.add(item);
                o.put("awardAmountDetail", gson.toJson(award));
            }
            if (worker != null) {
                worker.put("repairCount", String.valueOf((long) number(str(worker, "repairCount"), 0) + 1));
            }
            result = "审核通过";
        } else if ("2".equals(type)) {
            o.put("orderStatus", "13");
            result = "终止订单";
        } else {
            o.put("orderStatus", "9");
            o.put("_finishDeadline", System.currentTimeMillis() + minutes("finish_minutes", 1440));
            result = "驳回，需补充资料";
        }
        addNode(o, "2".equals(type) ? "end" : "audit", "2".equals(type) ? "结束" : "组长审核", me, remark, "");
        ((Map<String, Object>) ((List<Map<String, Object>>) o.get("historyNodes")).get(0).get("comment"))
                .put("reviewResult", result);
        if (worker != null) {
            message(worker, "订单审核结果", "订单" + o.get("repairId") + "：" + result + "。" + remark);
        }
        return new Reply(100, "审核完成", null);
    }

    private Reply queryOrdersInTheGroup() {
        String group = orElse(param("groupId"), myGroup());
        String business = param("businessId"), call = param("followUpCall"), userName = param("userName");
        String estate = param("estateName"), urgent = param("urgent"), dispatch = param("dispatchType");
        String typeIds = param("typeIds");
        String statuses = param("orderStatusList");
        long from = day(param("startTime"), 0), to = day(param("endTime"), 0);
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> o : groupOrders(group)) {
            Map<String, Object> v = orderView(o, null);
            long t = time(str(o, "createTime"));
            boolean urgentOk = urgent.isEmpty() || urgent.equals(o.get("urgent"))
                    || ("0".equals(urgent) && !"1".equals(o.get("urgent")) && !"2".equals(o.get("urgent")));
            if (str(o, "businessId").contains(business) && str(o, "followUpCall").contains(call)
                    && str(v, "userName").contains(userName) && str(o, "estateName").contains(estate) && urgentOk
                    && (dispatch.isEmpty() || dispatch.equals(o.get("dispatchType"))) && typeMatch(o, typeIds)
                    && (statuses.isEmpty() || Arrays.asList(statuses.split(",")).contains(str(o, "orderStatus")))
                    && (from < 0 || t >= from) && (to < 0 || t < to)) {
                rows.add(o);
            }
        }
        Map<String, Object> r = pageWrapper(views(rows));
        return ((List<?>) r.get("list")).isEmpty() ? new Reply(101, "暂无数据", r) : ok(r);
    }

    private Reply transferWithGrabOrders() {
        Map<String, Object> o = s.order(param("repairId"));
        Map<String, Object> worker = s.account(param("userId"));
        if (o == null || worker == null) {
            return fail("订单或师傅不存在");
        }
        if (!isPrincipalOf(o) || !Arrays.asList("2", "3").contains(str(o, "orderStatus"))) {
            return fail("该订单当前不能派单");
        }
        assign(o, worker, "1", "组长派单");
        return new Reply(100, "派单成功", null);
    }

    private Reply transferToNewOrder() {
        Map<String, Object> old = s.order(param("repairId"));
        Map<String, Object> worker = s.account(param("userId"));
        if (worker == null) {
            return fail("师傅不存在");
        }
        Map<String, Object> n = new LinkedHashMap<>();
        n.put("repairId", nextId(s.orders, "repairId"));
        for (String k : Arrays.asList("withdrawStatus", "urgent", "appointmentTime", "businessId", "customerName",
                "estateId", "estateName", "estateAddress", "customerId", "estateLat", "estateLng", "typeId",
                "bugDetail", "followUpCall", "incomingCall", "typeName")) {
            String v = param(k);
            if (v.isEmpty() && old != null) {
                v = str(old, k);
            }
            if (!v.isEmpty() && !"null".equals(v)) {
                n.put(k, v);
            }
        }
        n.put("withdrawStatus", "0");
        if (old != null) {
            n.put("orderReward", old.get("orderReward"));
            n.put("discount", old.get("discount"));
            n.put("minOrderPeople", old.get("minOrderPeople"));
        }
        n.put("groupId", myGroup());
        n.put("createTime", now());
        prepareOrder(n);
        s.orders.add(n);
        assign(n, worker, "0", "改派新单");
        if (old != null) {
            old.put("orderStatus", "11");
            addNode(old, "redeploy", "改派", me, "已改派为新订单" + n.get("repairId"), "");
        }
        return new Reply(100, "改派成功", null);
    }

    private Reply userList() {
        String group = orElse(param("groupId"), myGroup());
        String nick = param("nickName"), login = param("loginName");
        String isAdd = param("isAdd");
        boolean add = "1".equals(isAdd);
        String approve = param("approveStatus");
        double[] pt = point(param("lat"), param("lng"));
        double[] b1 = point(param("beginLat"), param("beginLng"));
        double[] b2 = point(param("endLat"), param("endLng"));
        List<Map<String, Object>> rows = new ArrayList<>();
        int online = 0;
        for (Map<String, Object> a : s.accounts) {
            if (Boolean.TRUE.equals(a.get("_cancelled")) || Boolean.TRUE.equals(a.get("isPrincipal"))) {
                continue;
            }
            boolean inGroup = group.equals(a.get("groupId"));
            boolean noGroup = "0".equals(orElse(str(a, "groupId"), "0"));
            if ((add ? !noGroup : !inGroup) || !str(a, "nickName").contains(nick) || !str(a, "loginName").contains(login)
                    || (!approve.isEmpty() && !approve.equals(a.get("approveStatus")))) {
                continue;
            }
            if (b1 != null && b2 != null) {
                double lat = number(str(a, "lat"), -999), lng = number(str(a, "lng"), -999);
                if (lat < Math.min(b1[0], b2[0]) || lat > Math.max(b1[0], b2[0])
                        || lng < Math.min(b1[1], b2[1]) || lng > Math.max(b1[1], b2[1])) {
                    continue;
                }
            }
            Map<String, Object> w = new LinkedHashMap<>();
            for (String k : Arrays.asList("userId", "nickName", "loginName", "headImg", "isOnline", "level",
                    "repairCount", "lat", "lng", "lastLoginTime", "approveStatus", "forbidStatus")) {
                w.put(k, a.get(k));
            }
            w.put("isbusy", busy(a) ? "1" : "0");
            w.put("distance", pt == null || str(a, "lat").isEmpty() ? ""
                    : String.valueOf(Math.round(haversine(pt[0], pt[1], number(str(a, "lat"), 0), number(str(a, "lng"), 0)))));
            online += "1".equals(a.get("isOnline")) ? 1 : 0;
            rows.add(w);
        }
        String orderBy = param("orderBy");
        boolean asc = "asc".equalsIgnoreCase(param("orderSort"));
        Comparator<Map<String, Object>> cmp;
        if ("distance".equals(orderBy)) {
            cmp = Comparator.comparing(w -> number(str(w, "distance"), Double.MAX_VALUE)); // nearest first
            asc = true;
        } else if (!orderBy.isEmpty()) {
            cmp = Comparator.comparing(w -> number(str(w, orderBy), 0));
        } else {
            cmp = Comparator.comparing(w -> number(str(w, "userId"), 0));
            asc = true;
        }
        rows.sort(asc ? cmp : cmp.reversed());
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("onlineNum", String.valueOf(online));
        r.put("offlineNum", String.valueOf(rows.size() - online));
        r.put("pageInfo", pageWrapper(rows));
        return ok(r);
    }

    private Reply addUserToGroup() {
        Map<String, Object> a = s.account(param("userId"));
        if (a == null) {
            return fail("师傅不存在");
        }
        if (!"0".equals(orElse(str(a, "groupId"), "0"))) {
            return fail("该师傅已在其他分组");
        }
        a.put("groupId", myGroup());
        message(a, "加入分组", "您已被加入分组" + str(find(s.groups, "groupId", myGroup()), "groupName"));
        return new Reply(100, "添加成功", null);
    }

    private Reply remoteUserGroup() {
        int n = 0;
        for (String id : param("userIds").split(",")) {
            Map<String, Object> a = s.account(id.trim());
            if (a != null && a != me && myGroup().equals(a.get("groupId"))) {
                a.put("groupId", "0");
                a.put("_applyGroupId", "");
                n++;
            }
        }
        return n == 0 ? fail("请选择本组师傅") : new Reply(100, "已移出" + n + "人", null);
    }

    private Reply selectPengindReviewTbUser() {
        String only = param("userId");
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> a : s.accounts) {
            if (!Boolean.TRUE.equals(a.get("_cancelled")) && "2".equals(a.get("approveStatus"))
                    && myGroup().equals(a.get("_applyGroupId")) && (only.isEmpty() || only.equals(a.get("userId")))) {
                rows.add(userView(a));
            }
        }
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("total", String.valueOf(rows.size()));
        r.put("records", page(rows));
        return ok(r);
    }

    private Reply shenheUser() {
        Map<String, Object> a = s.account(param("userId"));
        if (a == null || !"2".equals(a.get("approveStatus")) || !myGroup().equals(a.get("_applyGroupId"))) {
            return fail("没有待审核的申请");
        }
        String opinion = param("opinion");
        String pass = param("pass");
        if ("1".equals(pass)) {
            a.put("approveStatus", "4");
            a.put("level", orElse(param("level"), "0"));
            a.put("groupId", a.get("_applyGroupId"));
            a.put("approveRemark", opinion);
            message(a, "资料审核通过", "您的资料已审核通过。" + opinion);
        } else {
            a.put("approveStatus", "3");
            a.put("approveRemark", opinion);
            message(a, "资料审核未通过", opinion);
        }
        return new Reply(100, "审核完成", null);
    }

    private Reply addNotice() {
        String title = param("noticeTitle"), content = param("noticeContent");
        if (title.isEmpty() || content.isEmpty()) {
            return fail("请输入公告标题和内容");
        }
        Map<String, Object> n = new LinkedHashMap<>();
        n.put("noticeId", nextId(s.notices, "noticeId"));
        n.put("groupId", orElse(param("groupId"), myGroup()));
        n.put("noticeTitle", title);
        n.put("noticeContent", content);
        n.put("createTime", now());
        s.notices.add(n);
        return new Reply(100, "公告已发布", null);
    }

    private Reply delNotice() {
        Map<String, Object> n = find(s.notices, "noticeId", param("noticeId"));
        if (n == null || !myGroup().equals(n.get("groupId"))) {
            return fail("公告不存在");
        }
        s.notices.remove(n);
        return new Reply(100, "公告已删除", null);
    }

    @SuppressWarnings("unchecked")
    private Reply workerGroupDynamics() {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> o : groupOrders(orElse(param("groupId"), myGroup()))) {
            for (Map<String, Object> n : (List<Map<String, Object>>) o.get("historyNodes")) {
                if (str(n, "assigneeId").isEmpty()) {
                    continue;
                }
                Map<String, Object> d = new LinkedHashMap<>();
                d.put("user_id", n.get("assigneeId"));
                d.put("user_name", n.get("assigneeName"));
                d.put("user_nickname", n.get("assigneeNickName"));
                d.put("CLAIM_TIME_", n.get("startTime"));
                d.put("START_TIME_", n.get("startTime"));
                d.put("END_TIME_", n.get("endTime"));
                d.put("NAME_", n.get("nodeName") + "（订单" + o.get("repairId") + "）");
                d.put("TASK_DEF_KEY_", n.get("nodeId"));
                rows.add(d);
            }
        }
        rows.sort(Comparator.comparing((Map<String, Object> d) -> str(d, "CLAIM_TIME_")).reversed());
        return list(rows, true);
    }

    // =====================================================================================
    // system
    // =====================================================================================

    private Reply getAppConfig() {
        String key = param("configKey");
        if (!s.config.containsKey(key)) {
            return new Reply(101, "暂无配置", null);
        }
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("configKey", key);
        r.put("configValue", s.config.get(key));
        return ok(r);
    }

    private int unread(Map<String, Object> a) {
        int n = 0;
        for (Map<String, Object> m : s.systemInfos) {
            n += a.get("userId").equals(m.get("userId")) && "1".equals(m.get("status")) ? 1 : 0;
        }
        return n;
    }

    private void message(Map<String, Object> a, String title, String content) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", nextId(s.systemInfos, "id"));
        m.put("userId", a.get("userId"));
        m.put("status", "1");
        m.put("infoType", "0");
        m.put("infoTitle", title);
        m.put("infoContent", content);
        m.put("createTime", now());
        s.systemInfos.add(m);
    }

    private Reply getUnreadUserSystemInfoCount() {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("userId", me.get("userId"));
        r.put("unreadCount", String.valueOf(unread(me)));
        return ok(r);
    }

    private List<Map<String, Object>> myMessages() {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> m : s.systemInfos) {
            if (me.get("userId").equals(m.get("userId"))) {
                rows.add(m);
            }
        }
        rows.sort(byNumber("id").reversed());
        return rows;
    }

    private Reply getUserSystemInfoList() {
        return list(myMessages(), true);
    }

    private Reply readAllUserSystemInfo() {
        for (Map<String, Object> m : myMessages()) {
            m.put("status", "2");
        }
        return new Reply(100, "已全部标为已读", null);
    }

    private Reply updateUserSystemInfoById() {
        Map<String, Object> m = find(myMessages(), "id", param("id"));
        if (m == null) {
            return fail("消息不存在");
        }
        m.put("status", orElse(param("status"), "2"));
        return new Reply(100, "ok", null);
    }

    private Reply deleteUserSystemInfoByIds() {
        int n = 0;
        for (String id : param("ids").split(",")) {
            Map<String, Object> m = find(myMessages(), "id", id.trim());
            if (m != null) {
                s.systemInfos.remove(m);
                n++;
            }
        }
        return n == 0 ? fail("消息不存在") : new Reply(100, "已删除", null);
    }

    // =====================================================================================
    // helpers
    // =====================================================================================

    private static Reply ok(Object result) {
        return new Reply(100, "成功", result);
    }

    private static Reply fail(String msg) {
        return new Reply(103, msg, null);
    }

    /** A JSON array reply of one page (when paged) of rows; 101 with [] when the page is empty. */
    private Reply list(List<Map<String, Object>> rows, boolean paged) {
        List<Map<String, Object>> out = paged ? page(rows) : rows;
        return out.isEmpty() ? new Reply(101, "暂无数据", new ArrayList<Object>()) : ok(out);
    }

    private List<Map<String, Object>> page(List<Map<String, Object>> rows) {
        int index = (int) Math.max(1, number(param("pageIndex"), 1));
        int size = (int) number(param("pageSize"), 15);
        if (size <= 0) {
            return new ArrayList<>();
        }
        int from = (index - 1) * size;
        if (from >= rows.size()) {
            return new ArrayList<>();
        }
        return new ArrayList<>(rows.subList(from, Math.min(rows.size(), from + size)));
    }

    /** The named param's value, or "" when it is missing or "null". */
    private String param(String name) {
        String v = p.get(name);
        return v == null || "null".equals(v) ? "" : v;
    }

    /** URLs of this request's uploaded files. */
    private List<String> imageUrls() {
        List<String> urls = new ArrayList<>();
        for (Map<String, Object> f : files) {
            urls.add(str(f, "url"));
        }
        return urls;
    }

    static String str(Map<String, Object> m, String key) {
        Object v = m == null ? null : m.get(key);
        return v == null ? "" : String.valueOf(v);
    }

    private static String orElse(String v, String def) {
        return v == null || v.isEmpty() ? def : v;
    }

    private static void put(Map<String, Object> m, String key, String v) {
        if (!v.isEmpty()) {
            m.put(key, v);
        }
    }

    private static void defaults(Map<String, Object> m, Object... kv) {
        for (int i = 0; i < kv.length; i += 2) {
            if (m.get((String) kv[i]) == null) {
                m.put((String) kv[i], kv[i + 1]);
            }
        }
    }

    private static Map<String, Object> find(List<Map<String, Object>> rows, String key, String value) {
        for (Map<String, Object> r : rows) {
            if (value.equals(str(r, key))) {
                return r;
            }
        }
        return null;
    }

    private static String nextId(List<Map<String, Object>> rows, String key) {
        long max = 0;
        for (Map<String, Object> r : rows) {
            max = Math.max(max, (long) number(str(r, key), 0));
        }
        return String.valueOf(max + 1);
    }

    private static Comparator<Map<String, Object>> byNumber(String key) {
        return Comparator.comparing(r -> number(str(r, key), 0));
    }

    private static double number(String v, double def) {
        try {
            return Double.parseDouble(v.trim());
        } catch (RuntimeException e) {
            return def;
        }
    }

    private static BigDecimal money(String v) {
        try {
            return new BigDecimal(v.trim());
        } catch (RuntimeException e) {
            return BigDecimal.ZERO;
        }
    }

    private static String fmt(BigDecimal v) {
        return v.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    private static String tail(String card) {
        return card.length() <= 4 ? card : card.substring(card.length() - 4);
    }

    private boolean busy(Map<String, Object> a) {
        for (Map<String, Object> o : s.orders) {
            if (a.get("userId").equals(o.get("userId"))
                    && Arrays.asList("4", "5", "9").contains(str(o, "orderStatus"))) {
                return true;
            }
        }
        return false;
    }

    /** {lat, lng}; null when unknown. */
    private static double[] point(String lat, String lng) {
        double x = number(lat, 0), y = number(lng, 0);
        if (x == 0 && y == 0) {
            return null;
        }
        return new double[]{x, y};
    }

    private static String distance(Map<String, Object> o, double[] pt) {
        double lat = number(str(o, "estateLat"), 0), lng = number(str(o, "estateLng"), 0);
        if (pt == null || (lat == 0 && lng == 0)) {
            return "0";
        }
        // The estate is in GCJ-02 and the app sends BD-09: convert the estate as the app does.
        LatLng estate = new CoordinateConverter().from(CoordinateConverter.CoordType.COMMON).coord(new LatLng(lat, lng)).convert();
        return String.valueOf(Math.round(haversine(pt[0], pt[1], estate.latitude, estate.longitude)));
    }

    private static double haversine(double lat1, double lng1, double lat2, double lng2) {
        double r = 6371000, dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * r * Math.asin(Math.sqrt(h));
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date());
    }

    /** Millis of a "yyyy-MM-dd HH:mm:ss" (or date-only) time; 0 when unreadable. */
    private static long time(String v) {
        long d = day(v, 0);
        if (d < 0) {
            return 0;
        }
        String[] hms = v.trim().length() > 10 ? v.trim().substring(v.trim().indexOf(' ') + 1).split(":") : new String[0];
        long extra = 0;
        for (int i = 0; i < hms.length && i < 3; i++) {
            extra += (long) (number(hms[i], 0) * (i == 0 ? 3600000 : i == 1 ? 60000 : 1000));
        }
        return d + extra;
    }

    /** Millis at the start of a "y-M-d" / "y/M/d" day plus addDays; -1 when empty or unreadable. */
    private static long day(String v, int addDays) {
        String[] ymd = v.trim().split("[ T]")[0].split("[-/]");
        if (ymd.length != 3) {
            return -1;
        }
        try {
            Calendar c = Calendar.getInstance();
            c.clear();
            c.set(Integer.parseInt(ymd[0]), Integer.parseInt(ymd[1]) - 1, Integer.parseInt(ymd[2]));
            c.add(Calendar.DAY_OF_MONTH, addDays);
            return c.getTimeInMillis();
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** The reply tree without internal ("_") keys, with seed-relative "/files/" URLs made absolute. */
    @SuppressWarnings("unchecked")
    static Object clean(Object v, String base) {
        if (v instanceof Map) {
            Map<String, Object> out = new LinkedHashMap<>();
            for (Map.Entry<String, Object> e : ((Map<String, Object>) v).entrySet()) {
                if (!e.getKey().startsWith("_")) {
                    out.put(e.getKey(), clean(e.getValue(), base));
                }
            }
            return out;
        }
        if (v instanceof List) {
            List<Object> out = new ArrayList<>();
            for (Object x : (List<Object>) v) {
                out.add(clean(x, base));
            }
            return out;
        }
        if (v instanceof String && ((String) v).startsWith("/files/")) {
            return base + v;
        }
        return v;
    }
}
