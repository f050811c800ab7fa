// Stand-in for the app's backend https://app.sample.example/school/api/ (not to be had here), beside ApiServer:
// the catalogue and the state (accounts, questions, answers, points, messages, orders) in memory,
// seeded from catalogue.json, and every operation of the app's ApiService computed from them.
package apiserver;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Keeps the backend's catalogue and per-run state in memory and answers each app operation from
 * them. The constructor loads catalogue.json with every "{base}" replaced by the server's base
 * URL. call maps an operation name to a handler that reads the request's parameters and multipart
 * parts and returns an envelope map from ok (errorCode 1) or err (errorCode 0), or null for an
 * unknown name. call and the accessors (page, upload, codeSent, lastOrderId, markOrderPaid) are
 * synchronized on the store, so the handlers share the lists, codes, uploads and orders under that
 * one lock.
 */
final class Store {

    static final class User {
        int id, types, teacherStatus;
        String phone, password, name, headimg, sex, brthday, address, schoolId, teacherSubjectId, iongevity,
                idcardImg, teacherImg, gradeId, classesName, enrollmentYear, status, studentSubjectIdMax,
                studentSubjectIdMin;
    }

    static final class Dict {
        int id;
        String dicName;
    }

    static final class GradeGroup {
        int id;
        String dicName;
        List<Dict> grade;
    }

    static final class School {
        int id;
        String name;
    }

    static final class Video {
        int id, subjectId, gradeId, browsingVolume, status;
        String title, teacher, imgUrl, fileUrl;
        boolean featured;
    }

    static final class Question {
        int id, userId, gradeId, subjectId;
        String content, createTime;
        List<String> imgs;
    }

    static final class Answer {
        int problemId, userId;
        String content, createTime;
        List<String> imgs;
    }

    static final class Comment {
        int videoId, userId;
        String content, createTime;
    }

    static final class PointEvent {
        int userId, nums, status;
        String name, createTime;
    }

    static final class Message {
        int userId;
        String gradeId, msg, createTime;
        Set<Integer> readBy;
    }

    static final class VipPackage {
        int id, status, days;
        String name, discountPrice, originalPrice;
    }

    static final class SwapPackage {
        int id, types, nums;
        String price;
    }

    static final class Order {
        String orderId;
        int userId, vipId;
        long paidAt;
    }

    /** The data file's shape; the lists are the live state after loading. */
    static final class Data {
        String phone, imSecret;
        int answerPoints;
        Map<String, String> version, wx, pages;
        List<Dict> subjects;
        List<GradeGroup> gradeGroups;
        List<School> schools;
        List<JsonObject> banners, freeClasses, recommends;
        List<Video> videos;
        List<Comment> videoComments;
        List<VipPackage> vipPackages;
        List<SwapPackage> swapPackages;
        List<User> users;
        List<Question> questions;
        List<Answer> answers;
        List<PointEvent> points;
        List<Message> messages;
    }

    static final class Upload {
        final String contentType;
        final byte[] bytes;

        Upload(String contentType, byte[] bytes) {
            this.contentType = contentType;
            this.bytes = bytes;
        }
    }

    private final Data d;
    private final String base;
    private final SecureRandom random = new SecureRandom();
    /** phone + "#" + type -> the last code sent. */
    private final Map<String, String> codes = new HashMap<>();
    /** "files/upload/..." -> stored file. */
    private final Map<String, Upload> uploads = new HashMap<>();
    private final List<Order> orders = new ArrayList<>();
    private final List<String[]> feedback = new ArrayList<>();
    private int orderSeq;

    Store(String base) throws IOException {
        this.base = base;
        InputStream in = ApiServer.class.getResourceAsStream("catalogue.json");
        if (in == null) {
            throw new IOException("catalogue.json is not on the class path beside apiserver.ApiServer");
        }
        String json;
        try {
            json = new String(readAll(in), StandardCharsets.UTF_8);
        } finally {
            in.close();
        }
        // URLs in the data are written relative to the server as "{base}files/...".
        d = new Gson().fromJson(json.replace("{base}", base), Data.class);
        for (Message m : d.messages) {
            m.readBy = new HashSet<>();
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** The page at that path (with its query, if any), or null. */
    synchronized String page(String path) {
        return d.pages.get(path);
    }

    synchronized Upload upload(String rel) {
        return uploads.get(rel);
    }

    synchronized String codeSent(String phone, int type) {
        return codes.get(phone + "#" + type);
    }

    synchronized String lastOrderId() {
        return orders.isEmpty() ? null : orders.get(orders.size() - 1).orderId;
    }

    /**
     * An order counts as paid only when the host calls this; WeChat Pay would instead report the
     * payment through its asynchronous result notification. Repeat calls keep the first payment
     * time, and an unknown id throws.
     */
    synchronized void markOrderPaid(String orderId) {
        for (Order o : orders) {
            if (o.orderId.equals(orderId)) {
                if (o.paidAt == 0) {
                    o.paidAt = System.currentTimeMillis();
                }
                return;
            }
        }
        throw new IllegalArgumentException("no order " + orderId);
    }

    /** @return the answer envelope, or null for an unknown operation */
    synchronized Object call(String op, ApiServer.Req r) {
        switch (op) {
            case "eduBanner/showBanner":
                return ok("", d.banners);
            case "eduVideo/getHomeVideo": {
                List<Object> list = new ArrayList<>();
                for (Video v : d.videos) {
                    if (v.featured) {
                        list.add(video(v));
                    }
                }
                return ok("", map("listA", list));
            }
            case "eduNotice/getMFGKK":
                return ok("", d.freeClasses);
            case "eduRecommend/getRecommend":
                return ok("", d.recommends);
            case "eduDictionary/getSubject": {
                List<Object> subjects = new ArrayList<>();
                for (Dict s : d.subjects) {
                    subjects.add(map("id", s.id, "dicName", s.dicName));
                }
                return ok("", Collections.singletonList(map("subject", subjects)));
            }
            case "eduDictionary/getGrade": {
                List<Object> groups = new ArrayList<>();
                for (GradeGroup g : d.gradeGroups) {
                    List<Object> grades = new ArrayList<>();
                    for (Dict gr : g.grade) {
                        grades.add(map("id", gr.id, "pid", g.id, "dicName", gr.dicName));
                    }
                    groups.add(map("dicName", g.dicName, "grade", grades));
                }
                return ok("", groups);
            }
            case "eduVideo/getVideoList":
                return videoList(r);
            case "eduVideo/getVideoPinglunList":
                return videoComments(r);
            case "eduSchool/getDataGridList": {
                List<Object> list = new ArrayList<>();
                for (School s : d.schools) {
                    list.add(map("id", s.id, "name", s.name));
                }
                return ok("", page(list, r));
            }
            case "eduProblem/getAskList":
                return askList(r);
            case "eduProblem/getAskMyHuidaList":
                return askAnsweredBy(r);
            case "eduAnswer/getAnswerList":
                return answerList(r);
            case "eduProblem/saveProblem":
                return saveProblem(r);
            case "eduAnswer/saveEduAnswer":
                return saveAnswer(r);
            case "eduUser/login":
                return login(r);
            case "eduUser/getCode":
                return getCode(r);
            case "eduUser/register":
                return register(r);
            case "eduUser/forgetPassword":
                return forgetPassword(r);
            case "eduUser/bindingPhone":
                return bindingPhone(r);
            case "eduUser/updatePassword":
                return updatePassword(r);
            case "eduUser/saveUser":
                return saveUser(r);
            case "eduUser/saveFile":
                return saveFile(r);
            case "eduUser/getUserPoint":
                return userPoint(r);
            case "eduUser/getUserTeacher": {
                User u = user(r);
                return u == null ? noUser() : ok("", map("teacherStatus", u.teacherStatus));
            }
            case "eduIntegral/getIntegralList":
                return integralList(r);
            case "eduIntegralSwap/getIntegralSwapList": {
                List<Object> list = new ArrayList<>();
                for (SwapPackage s : d.swapPackages) {
                    list.add(map("id", s.id, "types", s.types, "price", s.price, "nums", s.nums));
                }
                return ok("", list);
            }
            case "eduIntegralSwap/saveIntegralSwap":
                return saveSwap(r);
            case "eduMsg/getMsgList":
                return msgList(r);
            case "eduVip/getVipList": {
                List<Object> list = new ArrayList<>();
                for (VipPackage v : d.vipPackages) {
                    list.add(map("id", v.id, "name", v.name, "discountPrice", v.discountPrice,
                            "originalPrice", v.originalPrice, "status", v.status));
                }
                return ok("", list);
            }
            case "eduVip/saveVipOrder":
                return saveVipOrder(r);
            case "eduVip/getVipMsgList":
                return vipMsgList(r);
            case "eduSystem/getPhone":
                return ok("", map("phone", d.phone));
            case "eduSystem/getVerison":
                return ok("", map("versionNumber", d.version.get("versionNumber"), "content", d.version.get("content"),
                        "appUrl", d.version.get("appUrl")));
            case "eduFeedback/saveFeedback": {
                User u = user(r);
                if (u == null) {
                    return noUser();
                }
                if (r.p("leaving").isEmpty()) {
                    return err("请输入反馈内容");
                }
                feedback.add(new String[]{"" + u.id, r.p("leaving"), now()});
                return ok("提交成功，感谢您的反馈", null);
            }
            default:
                return null;
        }
    }

    // ---- accounts ----

    private Object login(ApiServer.Req r) {
        User u = byPhone(r.p("phone"));
        if (u == null) {
            return err("该手机号未注册");
        }
        if (!u.password.equals(r.p("password"))) {
            return err("密码错误");
        }
        return ok("登录成功", profile(u));
    }

    private Object getCode(ApiServer.Req r) {
        String phone = r.p("phone");
        int type = r.n("type", 0);
        if (!isMobile(phone)) {
            return err("请输入正确的手机号码");
        }
        // The six-digit code is only stored under phone#type, where codeSent can read it back; no
        // SMS is sent, unlike a real verification-code service. A new request for the same phone
        // and type replaces the earlier code.
        String code = String.format(Locale.ROOT, "%06d", random.nextInt(1000000));
        codes.put(phone + "#" + type, code);
        return ok("验证码已发送", null);
    }

    private boolean takeCode(String phone, int type, String code) {
        String key = phone + "#" + type;
        if (code.isEmpty() || !code.equals(codes.get(key))) {
            return false;
        }
        codes.remove(key);
        return true;
    }

    private Object register(ApiServer.Req r) {
        String phone = r.p("phone");
        int types = r.n("types", 0);
        if (!isMobile(phone)) {
            return err("请输入正确的手机号码");
        }
        if (byPhone(phone) != null) {
            return err("该手机号已注册");
        }
        if (!isPassword(r.p("password"))) {
            return err("请输入6-12位密码，字母数字");
        }
        if (types != 1 && types != 2) {
            return err("请选择注册的身份");
        }
        if (!takeCode(phone, 1, r.p("code"))) {
            return err("验证码不正确");
        }
        User u = new User();
        int id = 0;
        for (User x : d.users) {
            id = Math.max(id, x.id);
        }
        u.id = id + 1;
        u.types = types;
        u.phone = phone;
        u.password = r.p("password");
        u.name = "用户" + phone.substring(7);
        d.users.add(u);
        return ok("注册成功，请登录", null);
    }

    private Object forgetPassword(ApiServer.Req r) {
        User u = byPhone(r.p("phone"));
        if (u == null) {
            return err("该手机号未注册");
        }
        if (!isPassword(r.p("password"))) {
            return err("请输入6-12位密码，字母数字");
        }
        if (!takeCode(u.phone, 2, r.p("code"))) {
            return err("验证码不正确");
        }
        u.password = r.p("password");
        return ok("密码重置成功，请登录", null);
    }

    private Object bindingPhone(ApiServer.Req r) {
        User u = byPhone(r.p("phone"));
        String newPhone = r.p("newPhone");
        if (u == null) {
            return err("该手机号未注册");
        }
        if (!u.password.equals(r.p("password"))) {
            return err("密码错误");
        }
        if (!isMobile(newPhone)) {
            return err("请输入正确的手机号码");
        }
        if (byPhone(newPhone) != null) {
            return err("该手机号已注册");
        }
        if (!takeCode(newPhone, 3, r.p("code"))) {
            return err("验证码不正确");
        }
        u.phone = newPhone;
        return ok("手机号更换成功", null);
    }

    private Object updatePassword(ApiServer.Req r) {
        User u = byPhone(r.p("phone"));
        if (u == null) {
            return err("该手机号未注册");
        }
        if (!u.password.equals(r.p("oldPassword"))) {
            return err("原密码错误");
        }
        if (!isPassword(r.p("password"))) {
            return err("请输入6-12位密码，字母数字");
        }
        u.password = r.p("password");
        return ok("密码修改成功", null);
    }

    private static final String[] USER_FIELDS = {"name", "sex", "brthday", "address", "headimg", "gradeId",
            "classesName", "schoolId", "enrollmentYear", "studentSubjectIdMin", "studentSubjectIdMax", "status",
            "teacherSubjectId", "idcardImg", "teacherImg", "iongevity"};

    private Object saveUser(ApiServer.Req r) {
        User u = user(r);
        if (u == null) {
            return noUser();
        }
        if (r.has("gradeId") && !r.p("gradeId").isEmpty() && gradeName(r.n("gradeId", -1)).isEmpty()) {
            return err("年级不存在");
        }
        if (r.has("schoolId") && !r.p("schoolId").isEmpty() && schoolName(r.p("schoolId")).isEmpty()) {
            return err("学校不存在");
        }
        if (r.has("teacherSubjectId") && !r.p("teacherSubjectId").isEmpty()
                && subject(r.p("teacherSubjectId")) == null) {
            return err("学科不存在");
        }
        try {
            for (String f : USER_FIELDS) {
                if (r.has(f)) {
                    User.class.getDeclaredField(f).set(u, r.p(f));
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        if (r.has("idcardImg") || r.has("teacherImg")) {
            u.teacherStatus = 3;
            post(u.id, "教师认证资料已提交，正在审核中，审核结果会通过消息通知您");
        }
        return ok("保存成功", null);
    }

    private Object saveFile(ApiServer.Req r) {
        User u = user(r);
        if (u == null) {
            return noUser();
        }
        List<Object> list = new ArrayList<>();
        for (ApiServer.Part p : r.parts) {
            if ("headimg".equals(p.name) || "idcardImg".equals(p.name) || "teacherImg".equals(p.name)) {
                list.add(map(p.name, store(p)));
            }
        }
        if (list.isEmpty()) {
            return err("请选择图片");
        }
        return ok("上传成功", list);
    }

    private Object userPoint(ApiServer.Req r) {
        User u = user(r);
        if (u == null) {
            return noUser();
        }
        int unread = 0;
        for (Message m : visibleMessages(u, u.gradeId)) {
            if (!m.readBy.contains(u.id)) {
                unread++;
            }
        }
        long end = vipEnd(u);
        return ok("", map("integral", "" + points(u), "isMember", end > System.currentTimeMillis() ? 1 : 0,
                "endTime", end > 0 ? fmt(end) : "", "msgNum", unread));
    }

    private Map<String, Object> profile(User u) {
        List<Object> auth = new ArrayList<>();
        if (!s(u.idcardImg).isEmpty()) {
            auth.add(map("idcardImg", u.idcardImg));
        }
        if (!s(u.teacherImg).isEmpty()) {
            auth.add(map("teacherImg", u.teacherImg));
        }
        long end = vipEnd(u);
        return map("id", u.id, "types", u.types, "phone", u.phone, "urlSig", imSig(u.phone), "name", s(u.name),
                "headimg", s(u.headimg), "sex", s(u.sex), "brthday", s(u.brthday), "address", s(u.address),
                "integral", points(u), "isMember", end > System.currentTimeMillis() ? 1 : 0,
                "endTime", end > 0 ? fmt(end) : "", "schoolId", s(u.schoolId), "schoolName", schoolName(u.schoolId),
                "teacherSubjectId", s(u.teacherSubjectId), "iongevity", s(u.iongevity),
                "authenticationImg", new Gson().toJson(auth), "gradeId", s(u.gradeId),
                "gradeName", gradeName(parse(u.gradeId)), "classesName", s(u.classesName),
                "enrollmentYear", s(u.enrollmentYear), "status", s(u.status),
                "studentSubjectIdMax", s(u.studentSubjectIdMax), "studentSubjectIdMin", s(u.studentSubjectIdMin));
    }

    /** The IM user signature: an HMAC of the IM identity (the phone) with the server's key. */
    private String imSig(String identity) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(d.imSecret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return Base64.getEncoder().encodeToString(mac.doFinal(identity.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- videos ----

    private Object videoList(ApiServer.Req r) {
        List<Object> list = new ArrayList<>();
        for (Video v : d.videos) {
            if (matches(r.p("subjectId"), v.subjectId) && matches(r.p("classId"), v.gradeId)) {
                list.add(video(v));
            }
        }
        return ok("", page(list, r));
    }

    private Map<String, Object> video(Video v) {
        return map("id", v.id, "title", v.title, "imgUrl", v.imgUrl, "fileUrl", v.fileUrl,
                "gradeName", gradeName(v.gradeId), "subjectName", subjectName(v.subjectId), "teacher", v.teacher,
                "browsingVolume", v.browsingVolume, "status", v.status);
    }

    private Object videoComments(ApiServer.Req r) {
        int videoId = r.n("videoId", -1);
        boolean found = false;
        for (Video v : d.videos) {
            found |= v.id == videoId;
        }
        if (!found) {
            return err("视频不存在");
        }
        List<Object> list = new ArrayList<>();
        for (Comment c : newestFirst(d.videoComments)) {
            if (c.videoId == videoId) {
                User u = byId(c.userId);
                list.add(map("name", s(u.name), "headimg", s(u.headimg), "createTime", c.createTime,
                        "content", c.content));
            }
        }
        return ok("", page(list, r));
    }

    // ---- questions and answers ----

    private Object askList(ApiServer.Req r) {
        String num = r.p("num");
        List<Object> list = new ArrayList<>();
        for (Question q : newestFirst(d.questions)) {
            int answers = answerCount(q.id);
            if (matches(r.p("userId"), q.userId) && matches(r.p("gradeId"), q.gradeId)
                    && matches(r.p("subjectId"), q.subjectId)
                    && (num.isEmpty() || ("0".equals(num) ? answers == 0 : answers > 0))) {
                list.add(ask(q));
            }
        }
        return ok("", page(list, r));
    }

    private Object askAnsweredBy(ApiServer.Req r) {
        int userId = r.n("userId", -1);
        List<Object> list = new ArrayList<>();
        for (Question q : newestFirst(d.questions)) {
            for (Answer a : d.answers) {
                if (a.problemId == q.id && a.userId == userId) {
                    list.add(ask(q));
                    break;
                }
            }
        }
        return ok("", page(list, r));
    }

    private Map<String, Object> ask(Question q) {
        User u = byId(q.userId);
        return map("id", q.id, "phone", s(u.phone), "name", s(u.name), "headimg", s(u.headimg),
                "createTime", q.createTime, "content", q.content, "nums", answerCount(q.id),
                "gradeName", gradeName(q.gradeId), "subjectName", subjectName(q.subjectId), "imgUrl", imgs(q.imgs));
    }

    private Object answerList(ApiServer.Req r) {
        Question q = question(r.n("problemId", -1));
        if (q == null) {
            return err("问题不存在");
        }
        List<Object> list = new ArrayList<>();
        for (Answer a : newestFirst(d.answers)) {
            if (a.problemId == q.id) {
                User u = byId(a.userId);
                list.add(map("phone", s(u.phone), "name", s(u.name), "headimg", s(u.headimg),
                        "createTime", a.createTime, "content", a.content, "imgUrl", imgs(a.imgs)));
            }
        }
        return ok("", page(list, r));
    }

    private Object saveProblem(ApiServer.Req r) {
        User u = user(r);
        if (u == null) {
            return noUser();
        }
        int gradeId = r.n("gradeId", -1);
        Dict subject = subject(r.p("subjectId"));
        if (gradeName(gradeId).isEmpty()) {
            return err("请选择年级");
        }
        if (subject == null) {
            return err("请选择科目");
        }
        if (r.p("content").isEmpty()) {
            return err("请输入问题内容");
        }
        Question q = new Question();
        for (Question x : d.questions) {
            q.id = Math.max(q.id, x.id);
        }
        q.id++;
        q.userId = u.id;
        q.gradeId = gradeId;
        q.subjectId = subject.id;
        q.content = r.p("content");
        q.createTime = now();
        q.imgs = storeAll(r, "files");
        d.questions.add(q);
        return ok("提问成功", null);
    }

    private Object saveAnswer(ApiServer.Req r) {
        User u = user(r);
        if (u == null) {
            return noUser();
        }
        Question q = question(r.n("problemId", -1));
        if (q == null) {
            return err("问题不存在");
        }
        List<String> imgs = storeAll(r, "files");
        if (r.p("content").isEmpty() && imgs.isEmpty()) {
            return err("请输入回答内容");
        }
        Answer a = new Answer();
        a.problemId = q.id;
        a.userId = u.id;
        a.content = r.p("content");
        a.createTime = now();
        a.imgs = imgs;
        d.answers.add(a);
        if (u.types == 1) {
            addPoints(u.id, "回答问题", d.answerPoints, 1);
        }
        return ok("回答成功", null);
    }

    private int answerCount(int problemId) {
        int n = 0;
        for (Answer a : d.answers) {
            if (a.problemId == problemId) {
                n++;
            }
        }
        return n;
    }

    private Question question(int id) {
        for (Question q : d.questions) {
            if (q.id == id) {
                return q;
            }
        }
        return null;
    }

    private static List<Object> imgs(List<String> urls) {
        List<Object> list = new ArrayList<>();
        if (urls != null) {
            for (String url : urls) {
                list.add(map("imgUrl", url));
            }
        }
        return list;
    }

    // ---- points, messages, VIP ----

    private Object integralList(ApiServer.Req r) {
        User u = user(r);
        if (u == null) {
            return noUser();
        }
        List<Object> list = new ArrayList<>();
        for (PointEvent e : newestFirst(d.points)) {
            if (e.userId == u.id) {
                list.add(map("name", e.name, "createTime", e.createTime, "status", e.status, "nums", e.nums));
            }
        }
        return ok("", page(list, r));
    }

    private Object saveSwap(ApiServer.Req r) {
        User u = user(r);
        if (u == null) {
            return noUser();
        }
        SwapPackage pkg = null;
        for (SwapPackage s : d.swapPackages) {
            if (s.id == r.n("id", -1)) {
                pkg = s;
            }
        }
        if (pkg == null) {
            return err("兑换套餐不存在");
        }
        if (!isMobile(r.p("phone"))) {
            return err("请输入正确的手机号");
        }
        if (pkg.types == 2 && r.p("wx").isEmpty()) {
            return err("请输入微信号");
        }
        if (points(u) < pkg.nums) {
            return err("积分不足");
        }
        addPoints(u.id, "兑换" + pkg.price, pkg.nums, 0);
        return ok("兑换成功", null);
    }

    private int points(User u) {
        int sum = 0;
        for (PointEvent e : d.points) {
            if (e.userId == u.id) {
                sum += e.status == 0 ? -e.nums : e.nums;
            }
        }
        return sum;
    }

    private void addPoints(int userId, String name, int nums, int status) {
        PointEvent e = new PointEvent();
        e.userId = userId;
        e.name = name;
        e.nums = nums;
        e.status = status;
        e.createTime = now();
        d.points.add(e);
    }

    private Object msgList(ApiServer.Req r) {
        User u = user(r);
        if (u == null) {
            return noUser();
        }
        String gradeId = r.p("gradeId").isEmpty() ? s(u.gradeId) : r.p("gradeId");
        List<Message> all = visibleMessages(u, gradeId);
        List<Object> list = new ArrayList<>();
        for (Message m : all) {
            list.add(map("msg", m.msg, "createTime", m.createTime));
        }
        // the messages of the page answered are now read by this user
        int[] range = range(all.size(), r);
        for (Message m : all.subList(range[0], range[1])) {
            m.readBy.add(u.id);
        }
        Map<String, Object> page = page(list, r);
        return ok("", page);
    }

    private List<Message> visibleMessages(User u, String gradeId) {
        List<Message> list = new ArrayList<>();
        for (Message m : newestFirst(d.messages)) {
            if (m.userId == u.id || (!s(m.gradeId).isEmpty() && m.gradeId.equals(s(gradeId)))) {
                list.add(m);
            }
        }
        return list;
    }

    private void post(int userId, String text) {
        Message m = new Message();
        m.userId = userId;
        m.gradeId = "";
        m.msg = text;
        m.createTime = now();
        m.readBy = new HashSet<>();
        d.messages.add(m);
    }

    private Object saveVipOrder(ApiServer.Req r) {
        User u = user(r);
        if (u == null) {
            return noUser();
        }
        if (vipPackage(r.n("vipId", -1)) == null) {
            return err("会员套餐不存在");
        }
        Order o = new Order();
        o.orderId = new SimpleDateFormat("'VIP'yyyyMMddHHmmss", Locale.CHINA).format(new Date()) + (++orderSeq);
        o.userId = u.id;
        o.vipId = r.n("vipId", -1);
        orders.add(o);
        // the fields of a WeChat APP pay request, signed with the merchant key (MD5 over the sorted fields)
        String prepayId = "wx" + hex(14);
        String nonceStr = hex(16);
        String timeStamp = "" + System.currentTimeMillis() / 1000;
        String packageValue = "Sign=WXPay";
        String signed = "appid=" + d.wx.get("appId") + "&noncestr=" + nonceStr + "&package=" + packageValue
                + "&partnerid=" + d.wx.get("partnerId") + "&prepayid=" + prepayId + "&timestamp=" + timeStamp
                + "&key=" + d.wx.get("key");
        return ok("下单成功", map("appId", d.wx.get("appId"), "partnerId", d.wx.get("partnerId"),
                "prepayId", prepayId, "nonceStr", nonceStr, "timeStamp", timeStamp, "packageValue", packageValue,
                "sign", md5(signed).toUpperCase(Locale.ROOT)));
    }

    private Object vipMsgList(ApiServer.Req r) {
        User u = user(r);
        if (u == null) {
            return noUser();
        }
        List<Object> list = new ArrayList<>();
        for (Order o : paidOrders(u)) {
            list.add(0, map("name", vipPackage(o.vipId).name, "createTime", fmt(o.paidAt)));
        }
        return ok("", page(list, r));
    }

    /** The user's paid orders in the order they were paid. */
    private List<Order> paidOrders(User u) {
        List<Order> list = new ArrayList<>();
        for (Order o : orders) {
            if (o.userId == u.id && o.paidAt > 0) {
                int i = list.size();
                while (i > 0 && list.get(i - 1).paidAt > o.paidAt) {
                    i--;
                }
                list.add(i, o);
            }
        }
        return list;
    }

    /** End of the membership bought by the paid orders (each adds its days from payment or the previous end), or 0. */
    private long vipEnd(User u) {
        long end = 0;
        for (Order o : paidOrders(u)) {
            end = Math.max(end, o.paidAt) + vipPackage(o.vipId).days * 86400000L;
        }
        return end;
    }

    private VipPackage vipPackage(int id) {
        for (VipPackage v : d.vipPackages) {
            if (v.id == id) {
                return v;
            }
        }
        return null;
    }

    // ---- files ----

    private List<String> storeAll(ApiServer.Req r, String name) {
        List<String> urls = new ArrayList<>();
        for (ApiServer.Part p : r.parts) {
            if (name.equals(p.name)) {
                urls.add(store(p));
            }
        }
        return urls;
    }

    private String store(ApiServer.Part p) {
        String file = p.filename.replaceAll("[^A-Za-z0-9._-]", "_");
        String rel = "files/upload/" + (uploads.size() + 1) + "-" + (file.isEmpty() ? "file" : file);
        uploads.put(rel, new Upload(p.contentType == null ? "application/octet-stream" : p.contentType, p.data));
        return base + rel;
    }

    // ---- lookups and helpers ----

    private User user(ApiServer.Req r) {
        return byId(r.n("userId", -1));
    }

    private User byId(int id) {
        for (User u : d.users) {
            if (u.id == id) {
                return u;
            }
        }
        return null;
    }

    private User byPhone(String phone) {
        for (User u : d.users) {
            if (u.phone.equals(phone)) {
                return u;
            }
        }
        return null;
    }

    private String gradeName(int id) {
        for (GradeGroup g : d.gradeGroups) {
            for (Dict gr : g.grade) {
                if (gr.id == id) {
                    return gr.dicName;
                }
            }
        }
        return "";
    }

    private String subjectName(int id) {
        Dict s = subject("" + id);
        return s == null ? "" : s.dicName;
    }

    private Dict subject(String id) {
        for (Dict s : d.subjects) {
            if (id.equals("" + s.id)) {
                return s;
            }
        }
        return null;
    }

    private String schoolName(String id) {
        for (School s : d.schools) {
            if (("" + s.id).equals(id)) {
                return s.name;
            }
        }
        return "";
    }

    /** An empty filter matches everything; otherwise it must be the id. */
    private static boolean matches(String filter, int id) {
        return filter.isEmpty() || filter.equals("" + id);
    }

    /** The state lists grow in time order, so the newest come last. */
    private static <T> List<T> newestFirst(List<T> list) {
        List<T> copy = new ArrayList<>(list);
        Collections.reverse(copy);
        return copy;
    }

    private static Map<String, Object> page(List<Object> all, ApiServer.Req r) {
        int[] range = range(all.size(), r);
        return map("count", all.size(), "list", new ArrayList<>(all.subList(range[0], range[1])));
    }

    /** [from, to) of the page pageNo (from 1) of pageSize items (10 when absent). */
    private static int[] range(int size, ApiServer.Req r) {
        int pageNo = Math.max(1, r.n("pageNo", 1));
        int pageSize = r.n("pageSize", 10);
        if (pageSize < 1) {
            pageSize = 10;
        }
        long from = Math.min(size, (long) (pageNo - 1) * pageSize);
        return new int[]{(int) from, (int) Math.min(size, from + pageSize)};
    }

    private static boolean isMobile(String phone) {
        return phone.matches("1[3-9]\\d{9}");
    }

    private static boolean isPassword(String password) {
        return password.matches("[A-Za-z0-9]{6,12}");
    }

    private static int parse(String number) {
        try {
            return Integer.parseInt(s(number).trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static String s(String value) {
        return value == null ? "" : value;
    }

    private static String now() {
        return fmt(System.currentTimeMillis());
    }

    private static String fmt(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(millis));
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format(Locale.ROOT, "%02x", x));
        }
        return sb.toString();
    }

    private static String md5(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format(Locale.ROOT, "%02x", x));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return m;
    }

    static Map<String, Object> ok(String msg, Object data) {
        return map("errorCode", 1, "msg", msg.isEmpty() ? "成功" : msg, "data", data);
    }

    static Map<String, Object> err(String msg) {
        return map("errorCode", 0, "msg", msg);
    }

    private static Map<String, Object> noUser() {
        return err("用户不存在，请重新登录");
    }
}
