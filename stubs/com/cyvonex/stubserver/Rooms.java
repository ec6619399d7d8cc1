// Stands in for the app server's classes (vrooms): book, list, today's list, detail, modify, cancel and join.
package com.cyvonex.stubserver;

import com.cyvonex.stubserver.StubServer.ApiError;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/** Classes by account type and id; the id is "xxx-xxx-xxxx", the form the app sends. Times are epoch ms. */
class Rooms {
    static final int NOT_STARTED = 0;
    static final int FINISHED = 1;
    static final int RUNNING = 2;
    static final int CANCELLED = 3;

    static class Room {
        final int type;
        final String vroomSid;
        final Accounts.User creator;
        final Set<Accounts.User> members = new LinkedHashSet<>();
        String subject;
        String hostCellphone;
        long startTime;
        long endTime;
        int defaultStandUp;
        boolean cancelled;

        Room(int type, String vroomSid, Accounts.User creator) {
            this.type = type;
            this.vroomSid = vroomSid;
            this.creator = creator;
        }

        /** Worked out from the times at each request. */
        int status() {
            long now = System.currentTimeMillis();
            if (cancelled) {
                return CANCELLED;
            } else if (now > endTime) {
                return FINISHED;
            } else if (now >= startTime) {
                return RUNNING;
            }
            return NOT_STARTED;
        }
    }

    private final Map<String, Room> rooms = new HashMap<>();
    private final Random random = new Random();

    Room book(int type, Accounts.User user, JsonObject req) {
        String sid;
        do {
            sid = String.format("%03d-%03d-%04d", random.nextInt(1000), random.nextInt(1000), random.nextInt(10000));
        } while (rooms.containsKey(type + "/" + sid));
        Room room = new Room(type, sid, user);
        set(room, req);
        rooms.put(type + "/" + sid, room);
        return room;
    }

    Room get(int type, String vroomSid) {
        Room room = rooms.get(type + "/" + vroomSid);
        if (room == null) {
            throw new ApiError(404, "4004", "课程不存在");
        }
        return room;
    }

    void modify(Room room, Accounts.User user, JsonObject req) {
        checkCreator(room, user);
        set(room, req);
    }

    void cancel(Room room, Accounts.User user) {
        checkCreator(room, user);
        room.cancelled = true;
    }

    /** Cancelled and finished classes are refused; anyone else joining becomes a member (a guest, null, does not). */
    Room join(Room room, Accounts.User user) {
        if (room.status() == CANCELLED) {
            throw new ApiError(400, "4005", "课程已取消");
        } else if (room.status() == FINISHED) {
            throw new ApiError(400, "4006", "课程已结束");
        }
        if (user != null && room.creator != user) {
            room.members.add(user);
        }
        return room;
    }

    /** The user's classes (created or joined) by start time; with a day (any ms in it) only those starting that day. */
    JsonArray list(int type, Accounts.User user, Long day) {
        long from = 0;
        long to = Long.MAX_VALUE;
        if (day != null) {
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(day);
            c.set(Calendar.HOUR_OF_DAY, 0);
            c.set(Calendar.MINUTE, 0);
            c.set(Calendar.SECOND, 0);
            c.set(Calendar.MILLISECOND, 0);
            from = c.getTimeInMillis();
            c.add(Calendar.DAY_OF_MONTH, 1);
            to = c.getTimeInMillis();
        }
        List<Room> mine = new ArrayList<>();
        for (Room room : rooms.values()) {
            if (room.type == type && (room.creator == user || room.members.contains(user))
                    && room.startTime >= from && room.startTime < to) {
                mine.add(room);
            }
        }
        mine.sort(Comparator.comparingLong(r -> r.startTime));
        JsonArray list = new JsonArray();
        for (Room room : mine) {
            list.add(json(room));
        }
        return list;
    }

    /** The app's DetialResp (ClassData is a part of it). */
    JsonObject json(Room room) {
        JsonObject o = new JsonObject();
        o.addProperty("vroomSid", room.vroomSid);
        o.addProperty("subject", room.subject);
        o.addProperty("startTime", room.startTime);
        o.addProperty("endTime", room.endTime);
        o.addProperty("status", room.status());
        o.addProperty("creatorName", room.creator.name);
        o.addProperty("hostCellphone", room.hostCellphone);
        o.addProperty("defaultStandUp", room.defaultStandUp);
        return o;
    }

    private static void checkCreator(Room room, Accounts.User user) {
        if (room.creator != user) {
            throw new ApiError(403, "4003", "只有课程创建者可以修改或取消课程");
        }
    }

    /** Fields of the app's BookReq: {"hostCellphone","subject","startTime","endTime","defaultStandUp"}. */
    private static void set(Room room, JsonObject req) {
        JsonElement start = req.get("startTime");
        JsonElement end = req.get("endTime");
        if (start == null || end == null || end.getAsLong() < start.getAsLong()) {
            throw new ApiError(400, "4001", "请选择正确的课程时间");
        }
        room.startTime = start.getAsLong();
        room.endTime = end.getAsLong();
        room.subject = req.has("subject") ? req.get("subject").getAsString() : "";
        room.hostCellphone = req.has("hostCellphone") ? req.get("hostCellphone").getAsString() : "";
        room.defaultStandUp = req.has("defaultStandUp") ? req.get("defaultStandUp").getAsInt() : 0;
    }
}
