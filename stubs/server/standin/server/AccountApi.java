// Stand-in for the app server's account endpoints (/api4/user/*, /api4/public/sms, /gold/public/verify,
// /api4/public/uploadimage, the push-id registration): sign-up, password and SMS-code sign-in, QQ/WeChat
// sign-in and binding, password reset, profile edit and avatar upload. The SMS and the captcha are plain
// stand-ins: the code is printed on stdout and kept for the check (AppServer.lastSmsCode / lastCaptcha).
package standin.server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

final class AccountApi {

    private AccountApi() {
    }

    private static final long CODE_TTL = 10 * 60;
    private static final Random RANDOM = new Random();
    /** mobile -> {code, issued-at} */
    private static final Map<String, String[]> SMS = new ConcurrentHashMap<>();
    /** outstanding captcha texts (upper case) -> issued-at */
    private static final Map<String, Long> CAPTCHAS = new ConcurrentHashMap<>();
    private static volatile String lastCaptcha;

    static String lastSms(String mobile) {
        String[] c = SMS.get(mobile);
        return c == null ? null : c[0];
    }

    static synchronized String newCaptcha() {
        StringBuilder sb = new StringBuilder();
        String abc = Media.captchaAlphabet();
        for (int i = 0; i < 4; i++) sb.append(abc.charAt(RANDOM.nextInt(abc.length())));
        lastCaptcha = sb.toString();
        CAPTCHAS.put(lastCaptcha, Store.now());
        return lastCaptcha;
    }

    static synchronized String lastCaptcha() {
        if (lastCaptcha == null || !CAPTCHAS.containsKey(lastCaptcha)) return newCaptcha();
        return lastCaptcha;
    }

    private static boolean codeOk(String mobile, String verify) {
        String[] c = SMS.get(mobile);
        return c != null && c[0].equals(verify) && Store.now() - Long.parseLong(c[1]) <= CODE_TTL;
    }

    private static boolean mobileOk(String mobile) {
        return mobile.matches("^1\\d{10}$");
    }

    private static Http.Reply signedIn(Http.Req r, Store.User u, String info) {
        Store store = AppServer.store();
        Store.Session s = store.newSession(u, r.cookies.get("PHPSESSID"));
        return Http.ok(info, store.loginData(u, s.sid)).cookie("PHPSESSID=" + s.sid + "; Path=/");
    }

    static void register() {
        SMS.clear();
        CAPTCHAS.clear();
        lastCaptcha = null;
        for (String p : new String[]{"/api4/public/sms", "/gold/public/verify", "/api4/user/checkverify", "/api4/user/reg",
                "/api4/user/login", "/api4/user/openlogin", "/api4/user/mobile_bind", "/api4/user/setpwd"}) {
            AppServer.open(p);
        }

        AppServer.route("/gold/public/verify", r -> {
            String text = newCaptcha();
            System.out.println("[server] captcha: " + text);
            return new Http.Raw(200, "image/png", Media.captchaPng(text)).header("Cache-Control", "no-store");
        });

        AppServer.route("/api4/public/sms", r -> {
            String mobile = r.p("mobile");
            if (!mobileOk(mobile)) return Http.fail("请输入正确的手机号码");
            String captcha = r.p("code").toUpperCase();
            Long issued = CAPTCHAS.get(captcha);
            if (issued == null || Store.now() - issued > CODE_TTL) return Http.fail("图形验证码错误");
            CAPTCHAS.remove(captcha);
            if ("2".equals(r.p("type")) && AppServer.store().userByMobile(mobile) == null) {
                return Http.fail("该手机号尚未注册");
            }
            String code = String.format("%04d", RANDOM.nextInt(10000));
            SMS.put(mobile, new String[]{code, String.valueOf(Store.now())});
            System.out.println(("1".equals(r.p("isvoice")) ? "Voice code for " : "SMS code for ") + mobile + ": " + code);
            return Http.ok("验证码已发送", null);
        });

        AppServer.route("/api4/user/checkverify", r ->
                codeOk(r.p("mobile"), r.p("verify")) ? Http.ok("验证成功", null) : Http.fail("验证码错误或已过期"));

        AppServer.route("/api4/user/reg", r -> {
            Store store = AppServer.store();
            String mobile = r.p("mobile");
            if (!mobileOk(mobile)) return Http.fail("请输入正确的手机号码");
            if (!codeOk(mobile, r.p("verify"))) return Http.fail("验证码错误或已过期");
            if (r.p("password").isEmpty()) return Http.fail("请输入密码");
            Store.User u = store.userByMobile(mobile);
            if (u != null && u.pwd != null) return Http.fail("该手机号已注册，请直接登录");
            if (u == null) u = store.createUser(mobile, r.p("password"));
            else u.pwd = r.p("password");
            if (r.has("didinumber")) u.didinumber = r.p("didinumber");
            SMS.remove(mobile);
            return signedIn(r, u, "注册成功");
        });

        AppServer.route("/api4/user/login", r -> {
            Store store = AppServer.store();
            String mobile = r.p("mobile");
            Store.User u = store.userByMobile(mobile);
            if (r.params.containsKey("verify") && !r.params.containsKey("password")) {
                if (!codeOk(mobile, r.p("verify"))) return Http.fail("验证码错误或已过期");
                if (u == null) {
                    Map<String, Object> d = new LinkedHashMap<>();
                    d.put("isreg", "0");
                    d.put("mobile", mobile);
                    return Http.ok("该手机号尚未注册", d);
                }
                return signedIn(r, u, "登录成功");
            }
            if (u == null) {
                Map<String, Object> d = new LinkedHashMap<>();
                d.put("isreg", "0");
                d.put("mobile", mobile);
                return Http.ok("该手机号尚未注册", d);
            }
            if (u.pwd == null) return Http.fail("该账号尚未设置密码，请使用验证码登录");
            if (!u.pwd.equalsIgnoreCase(r.p("password"))) return Http.fail("账号或密码错误");
            return signedIn(r, u, "登录成功");
        });

        AppServer.Route bind = r -> {
            Store store = AppServer.store();
            String openid = r.p("openid"), type = r.p("type");
            if (openid.isEmpty() || type.isEmpty()) return Http.fail("参数错误");
            Store.User u = store.userByOpenid(type, openid);
            if (r.has("mobile")) {
                String mobile = r.p("mobile");
                if (!codeOk(mobile, r.p("verify"))) return Http.fail("验证码错误或已过期");
                Store.User byMobile = store.userByMobile(mobile);
                if (byMobile == null) byMobile = store.createUser(mobile, null);
                if (u != null && u != byMobile) u.openids.remove(type);
                u = byMobile;
                u.openids.put(type, openid);
                return signedIn(r, u, "绑定成功");
            }
            if (u == null) {
                if (r.path.toLowerCase().endsWith("mobile_bind")) return Http.fail("请输入手机号");
                return Http.ok("请绑定手机号", new LinkedHashMap<>());
            }
            return signedIn(r, u, "登录成功");
        };
        AppServer.route("/api4/user/openlogin", bind);
        AppServer.route("/api4/user/mobile_bind", bind);

        AppServer.route("/api4/user/setpwd", r -> {
            Store store = AppServer.store();
            String mobile = r.p("mobile");
            if (!codeOk(mobile, r.p("verify"))) return Http.fail("验证码错误或已过期");
            Store.User u = store.userByMobile(mobile);
            if (u == null) return Http.fail("该手机号尚未注册");
            if (r.p("password").isEmpty()) return Http.fail("请输入密码");
            u.pwd = r.p("password");
            SMS.remove(mobile);
            return Http.ok("密码设置成功", null);
        });

        AppServer.route("/api4/user/update", r -> {
            Store store = AppServer.store();
            Store.User u = store.user(r.p("userid"));
            if (u == null) return Http.fail("请先登录");
            Store.User me = AppServer.sessionUser(r);
            if (me != null && me != u) return Http.fail("无权修改该用户资料");
            if (r.params.containsKey("nickname")) {
                if (r.p("nickname").isEmpty()) return Http.fail("昵称不能为空");
                u.nickname = r.p("nickname");
            }
            if (r.params.containsKey("signature")) u.signature = r.p("signature");
            if (r.params.containsKey("address")) u.address = r.p("address");
            if (r.params.containsKey("sex")) u.sex = r.p("sex");
            if (r.has("photo")) u.photo = store.mediaUrl(r.p("photo"));
            return Http.ok("修改成功", store.loginData(u, r.cookies.getOrDefault("PHPSESSID", "")));
        });

        AppServer.route("/api4/user/setcity", r -> {
            Store.User u = AppServer.actor(r, "userid");
            if (u == null) return Http.fail("请先登录");
            u.city = r.p("city");
            return Http.ok(null);
        });

        AppServer.Route upload = r -> {
            if (r.files.isEmpty()) return Http.fail("请选择要上传的图片");
            List<String> paths = new ArrayList<>();
            String day = new SimpleDateFormat("yyyyMMdd").format(new Date());
            for (Http.Part f : r.files) {
                String path = "/upload/" + day + "/" + AppServer.store().id() + Media.extOf(f.filename, ".jpg");
                Media.put(path, f.bytes, f.contentType != null && f.contentType.startsWith("image/")
                        ? f.contentType : Media.typeOf(path));
                paths.add(path);
                if (r.path.toLowerCase().startsWith("/leichao/") && f.filename != null && !f.filename.contains("/")) {
                    Media.put("/" + f.filename, f.bytes, Media.typeOf(path)); // served at /leichao/data/upload/image/<name>
                }
            }
            return Http.ok("上传成功", paths);
        };
        AppServer.route("/api4/public/uploadimage", upload);
        AppServer.route("/leichao/study/UploadMoreImage.php", upload);

        AppServer.Route pushId = r -> {
            Store.User u = AppServer.actor(r, "userid");
            AppServer.store().pushIds.add(Store.Item.of(r.params));
            if (u != null) {
                u.registid = r.p("registid");
                u.imei = r.p("imei");
            }
            return Http.ok(null);
        };
        AppServer.route("/Xiaofang/XiaofangPush/updateRegistrationId", pushId);
        AppServer.route("/car/SvipPush/updateRegistrationId", pushId);
    }
}
