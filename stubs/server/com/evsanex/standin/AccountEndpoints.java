/*
 * The web-server stand-in's accounts: password login, SMS-code login (the code goes to the
 * stand-in's log), registration by phone code or e-mail code, and password change. State: Community.
 */
package com.evsanex.standin;

import static com.evsanex.standin.CommunityEndpoints.answer;
import static com.evsanex.standin.CommunityEndpoints.json;

import java.io.IOException;

class AccountEndpoints {

    static void register(WebServer web) {
        web.on("/login.php", request -> {
            String type = request.param("type");
            if ("3".equals(type)) {
                return sendCode(request.param("tel"));
            }
            Community.Account a;
            if ("2".equals(type)) {
                String tel = request.param("tel");
                if (!takeCode(tel, request.param("code"))) {
                    return answer(1002, "Wrong code");
                }
                synchronized (Community.class) {
                    a = Community.byName(tel);
                    if (a == null) {
                        a = Community.addUser(tel, Community.newCookie(), tel);
                    }
                    a.cookie = Community.newCookie();
                }
            } else {
                String cookie = Community.login(request.param("username"), request.param("password"));
                a = Community.byCookie(cookie);
                if (a == null) {
                    return answer(1002, "Wrong account or password");
                }
            }
            return json("errCode", 1001, "msg", "Logged in", "cookie", a.cookie, "uid", a.uid);
        });

        web.on("/reg.php", request -> {
            String action = request.param("action");
            if ("getcode".equals(action)) {
                String name = "email".equals(request.param("type")) ? request.param("email") : request.param("tel");
                if (Community.byName(name) != null) {
                    return answer(1002, "Already registered");
                }
                return sendCode(name);
            }
            String name = "register".equals(action) ? request.param("email") : request.param("tel");
            if (!"register".equals(action) && !"codeRegister".equals(action)) {
                return answer(1002, "Unknown action");
            }
            if (Community.byName(name) != null) {
                return answer(1002, "Already registered");
            }
            if (!takeCode(name, request.param("code"))) {
                return answer(1002, "Wrong code");
            }
            Community.Account a;
            synchronized (Community.class) {
                a = Community.addUser(name, "", name);
                a.password = "register".equals(action) ? request.param("password") : "";
            }
            return json("errCode", 1001, "msg", "Registered", "cookie", a.cookie);
        });

        web.on("/editPassWord.php", request -> {
            Community.Account a = Community.byCookie(request.param("key"));
            if (a == null) {
                return CommunityEndpoints.notLoggedIn();
            }
            synchronized (Community.class) {
                if (!a.password.equals(request.param("pw"))) {
                    return answer(1002, "The old password is wrong");
                }
                a.password = request.param("newpw");
            }
            return answer(1001, "The password has been changed");
        });
    }

    private static byte[] sendCode(String name) throws IOException {
        if (name == null || name.isEmpty()) {
            return answer(1002, "No number or address");
        }
        String code = String.format("%06d", (int) (Math.random() * 1000000));
        synchronized (Community.class) {
            Community.codes.put(name, code);
        }
        Log.line("code " + name + " " + code);
        return answer(1001, "The code has been sent");
    }

    private static synchronized boolean takeCode(String name, String code) {
        synchronized (Community.class) {
            if (name == null || code == null || !code.equals(Community.codes.get(name))) {
                return false;
            }
            Community.codes.remove(name);
            return true;
        }
    }
}
