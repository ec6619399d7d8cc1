// Stands in for the app server's H5 pages: /rubikcube-weline/person/{organ,agreement,index,privacy}, the classroom page and the update page.
package com.cyvonex.stubserver;

import com.cyvonex.stubserver.StubServer.ApiError;

import java.text.SimpleDateFormat;
import java.util.Date;

/** Plain HTML; the person centre and the classroom page talk to the app through the vkappbridge:// scheme. */
class Pages {
    private static final String PERSON = "/rubikcube-weline/person/";
    private static final String[] STATUS = {"待开始", "已结束", "进行中", "已取消"};

    /** Sends bridge calls as iframe navigations and lists what native sends back in #log. */
    private static final String BRIDGE = "<div id='log'></div><script>"
            + "window.VKAppBridge={receiveFromNative:function(s){var m=JSON.parse(s),p=document.createElement('p');"
            + "p.textContent=(m.method||m.callbackId)+': '+JSON.stringify(m.data);document.getElementById('log').appendChild(p);},"
            + "fetchMessageQueue:function(){return '[]';}};"
            + "var n=0;function send(u){var f=document.createElement('iframe');f.style.display='none';f.src=u;document.body.appendChild(f);}"
            + "function call(t,c){send('vkappbridge://privateclass/callNative?type='+t+'&content='+encodeURIComponent(c)+'#cb'+(++n));}"
            + "send('vkappbridge://__bridge_ready__');</script>";

    static String page(StubServer server, StubServer.Call c) {
        Accounts.User user = c.userOrNull();
        switch (c.path) {
            case PERSON + "organ":
                return html("机构信息", "<p>VKRoom 小班课</p><p>在线小班课程：预约课程、邀请学员、音视频上课。</p>"
                        + "<p>联系方式：support@vkroom.local</p>");
            case PERSON + "agreement":
                return html("注册协议", "<p>1. 使用手机号和验证码注册并登录，一个手机号对应一个账号。</p>"
                        + "<p>2. 请妥善保管账号，账号下的课程由创建者修改或取消。</p>"
                        + "<p>3. 课堂中请遵守法律法规，不得发布违法内容。</p>");
            case PERSON + "privacy":
                return html("隐私条款", "<p>我们保存你的手机号、名字、邮箱和你创建或加入的课程，仅用于提供课程服务。</p>"
                        + "<p>上课时使用摄像头和麦克风，音视频不做保存。</p>");
            case PERSON + "index":
                if (user == null) {
                    return html("个人中心", "<p>未登录</p>");
                }
                return html("个人中心", "<p>名字：" + esc(user.name) + "</p><p>手机：" + esc(user.cellphone)
                        + "</p><p>邮箱：" + esc(user.email) + "</p>"
                        + "<button onclick=\"call('logout','')\">退出登录</button>" + BRIDGE);
            case "/download":
                return html("版本更新", "<p>最新版本：" + esc(server.getVersion().get("name").getAsString()) + "</p><p>"
                        + esc(server.getVersion().get("notes").getAsString()) + "</p>");
            case "/classroom":
                return classroom(server, c, user);
            default:
                throw new ApiError(404, "404", "页面不存在");
        }
    }

    private static String classroom(StubServer server, StubServer.Call c, Accounts.User user) {
        String type = c.query.get("type");
        Rooms.Room room = server.rooms.get(type == null ? 100 : Integer.parseInt(type), String.valueOf(c.query.get("vroomSid")));
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        StringBuilder members = new StringBuilder(esc(room.creator.name));
        for (Accounts.User m : room.members) {
            members.append("、").append(esc(m.name));
        }
        return html(esc(room.subject), "<p>课程ID：" + room.vroomSid + "</p><p>时间：" + f.format(new Date(room.startTime))
                + " - " + f.format(new Date(room.endTime)) + "</p><p>状态：" + STATUS[room.status()]
                + "</p><p>老师：" + esc(room.hostCellphone) + "</p><p>成员：" + members
                + "</p><p>我：" + (user == null ? "未登录" : esc(user.name)) + "</p>"
                + "<button onclick=\"call('quitRoom','')\">退出课堂</button>" + BRIDGE
                + "<script>call('getNativeEnv','');call('setLoadProgressBar','{\"message\":\"\",\"progress\":\"100\"}');</script>");
    }

    private static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset='utf-8'><meta name='viewport' content='width=device-width'>"
                + "<title>" + title + "</title></head><body><h3>" + title + "</h3>" + body + "</body></html>";
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
