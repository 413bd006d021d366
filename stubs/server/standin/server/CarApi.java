// Stand-in for the app server's car, device and navigation endpoints (/car/SvipMyCar/*, /car/SvipMyDevices/*,
// /Xiaofang/user/*SearchRecord, /Xiaofang/ServiceLink/*, /api4/public/getFourthAdress): my cars, binding a
// dash-cam to a car, the devices a user connected, navigation search history, the 4th address level, and the
// connect / disconnect reports of the dash-cam link.
package standin.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class CarApi {

    private CarApi() {
    }

    private static Store st() {
        return AppServer.store();
    }

    private static Map<String, Object> deviceJson(Store.Device d) {
        Store.Car c = st().carOfDevice(d.id);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("devices_id", d.id);
        m.put("serial_number", d.serial);
        m.put("carid", c == null ? "" : c.id);
        m.put("carnum", c == null ? "" : c.carnum);
        m.put("bind_status", c == null ? "0" : "1");
        m.put("add_time", String.valueOf(d.created));
        return m;
    }

    private static Http.Reply bind(Store.User u, Store.Device d, Store.Car car) {
        if (d == null) return Http.fail("设备不存在");
        if (car == null) return Http.fail("车辆不存在");
        if (u != null && (!u.id.equals(car.userId) || !u.id.equals(d.userId))) return Http.fail("只能绑定自己的车辆和设备");
        for (Store.Car other : st().cars.values()) if (d.id.equals(other.deviceId)) other.deviceId = "";
        car.deviceId = d.id;
        return Http.ok("绑定成功", st().carJson(car));
    }

    static void register() {
        AppServer.route("/car/SvipMyCar/myCar", r -> {
            Store.User u = AppServer.actor(r, "userid");
            if (u == null) return Http.fail("请先登录");
            List<Map<String, Object>> out = new ArrayList<>();
            List<Store.Car> mine = new ArrayList<>();
            for (Store.Car c : st().cars.values()) if (c.userId.equals(u.id)) mine.add(c);
            for (int i = mine.size() - 1; i >= 0; i--) out.add(st().carJson(mine.get(i)));
            return Http.ok(out);
        });

        AppServer.route("/car/SvipMyCar/addMyCar", r -> {
            Store.User u = AppServer.actor(r, "userid");
            if (u == null) return Http.fail("请先登录");
            String carnum = r.p("carnum").toUpperCase();
            if (carnum.length() < 7) return Http.fail("请输入正确的车牌号");
            if (r.p("brandid").isEmpty()) return Http.fail("请选择车型");
            for (Store.Car c : st().cars.values()) {
                if (c.userId.equals(u.id) && c.carnum.equals(carnum)) return Http.fail("该车牌已添加");
            }
            Store.Car c = new Store.Car();
            c.id = st().id();
            c.userId = u.id;
            c.carnum = carnum;
            c.brandid = r.p("brandid");
            c.modelid = r.p("modelid");
            c.detailid = r.p("detailid");
            c.mileage = r.p("mileage");
            st().cars.put(c.id, c);
            if (r.has("deviceid")) {
                Store.Device d = st().devices.get(r.p("deviceid"));
                if (d != null && u.id.equals(d.userId)) {
                    for (Store.Car other : st().cars.values()) if (d.id.equals(other.deviceId)) other.deviceId = "";
                    c.deviceId = d.id;
                }
            }
            return Http.ok("添加成功", st().carJson(c));
        });

        AppServer.route("/car/SvipMyCar/delMyCar", r -> {
            Store.Car c = st().cars.get(r.p("carid"));
            if (c == null) return Http.fail("车辆不存在");
            Store.User u = AppServer.actor(r, "userid");
            if (u != null && !u.id.equals(c.userId)) return Http.fail("只能删除自己的车辆");
            st().cars.remove(c.id);
            return Http.ok("删除成功", null);
        });

        AppServer.route("/car/SvipMyCar/bindDevice", r ->
                bind(AppServer.actor(r, "userid"), st().devices.get(r.p("devicesid")), st().cars.get(r.p("carid"))));

        AppServer.route("/car/SvipMyCar/unbundlingCar", r -> {
            Store.Car c = st().cars.get(r.p("carid"));
            if (c == null && r.has("devicesid")) c = st().carOfDevice(r.p("devicesid"));
            if (c == null) return Http.fail("车辆不存在");
            c.deviceId = "";
            return Http.ok("解绑成功", null);
        });

        AppServer.route("/car/SvipMyDevices/bindCarDown", r -> {
            String id = r.has("devices_id") ? r.p("devices_id") : r.p("devicesid");
            Store.Car c = st().carOfDevice(id);
            if (c == null) return Http.fail("该设备未绑定车辆");
            Store.User u = AppServer.actor(r, "userid");
            if (u != null && !u.id.equals(c.userId)) return Http.fail("只能解绑自己的设备");
            c.deviceId = "";
            return Http.ok("解绑成功", null);
        });

        AppServer.Route myDevices = r -> {
            Store.User u = AppServer.actor(r, "userid");
            if (u == null) return Http.fail("请先登录");
            List<Map<String, Object>> out = new ArrayList<>();
            for (Store.Device d : st().devices.values()) if (u.id.equals(d.userId)) out.add(deviceJson(d));
            return Http.ok(out);
        };
        AppServer.route("/car/SvipMyDevices/bindDevicesList", myDevices);
        AppServer.route("/car/SvipMyDevices/myDevices", myDevices);

        AppServer.route("/car/SvipMyDevices/addDevices", r -> {
            Store.User u = AppServer.actor(r, "userid");
            if (u == null) return Http.fail("请先登录");
            String serial = "";
            for (String k : new String[]{"serial_number", "devices_id", "devicesid", "sn", "number", "mac", "deviceid"}) {
                if (r.has(k)) {
                    serial = r.p(k);
                    break;
                }
            }
            if (serial.isEmpty()) return Http.fail("请输入设备号");
            for (Store.Device d : st().devices.values()) {
                if (d.serial.equalsIgnoreCase(serial) && d.userId != null && !d.userId.equals(u.id)) return Http.fail("该设备已被其他用户添加");
            }
            return Http.ok("添加成功", deviceJson(st().deviceFor(u.id, serial)));
        });

        AppServer.route("/car/SvipMyDevices/delDevices", r -> {
            String id = r.has("devices_id") ? r.p("devices_id") : r.has("devicesid") ? r.p("devicesid") : r.p("id");
            Store.Device d = st().devices.get(id);
            if (d == null) return Http.fail("设备不存在");
            Store.Car c = st().carOfDevice(d.id);
            if (c != null) c.deviceId = "";
            st().devices.remove(d.id);
            return Http.ok("删除成功", null);
        });

        AppServer.route("/Xiaofang/user/getSearchList", r -> {
            Store.User u = AppServer.actor(r, "userid");
            if (u == null) return Http.fail("请先登录");
            List<Map<String, Object>> out = new ArrayList<>();
            List<Store.NavRecord> mine = new ArrayList<>();
            for (int i = st().navRecords.size() - 1; i >= 0; i--) {
                if (st().navRecords.get(i).userId.equals(u.id)) mine.add(st().navRecords.get(i));
            }
            for (Store.NavRecord n : Store.page(mine, r.page(), Store.PAGE)) {
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("id", n.id);
                m.put("destination", n.addr);
                m.put("addr", n.addr);
                m.put("detail", n.detail);
                m.put("longitude", n.lng);
                m.put("latitude", n.lat);
                m.put("add_time", String.valueOf(n.time));
                out.add(m);
            }
            return Http.ok(out);
        });

        AppServer.route("/Xiaofang/user/putSearchRecord", r -> {
            Store.User u = AppServer.actor(r, "userid");
            if (u == null) return Http.fail("请先登录");
            if (r.p("addr").isEmpty()) return Http.fail("地址不能为空");
            st().navRecords.removeIf(n -> n.userId.equals(u.id) && n.addr.equals(r.p("addr")));
            Store.NavRecord n = new Store.NavRecord();
            n.id = st().id();
            n.userId = u.id;
            n.addr = r.p("addr");
            n.detail = r.p("detail");
            n.lng = r.p("longitude");
            n.lat = r.p("latitude");
            st().navRecords.add(n);
            return Http.ok(null);
        });

        AppServer.route("/Xiaofang/user/clearSearchRecord", r -> {
            Store.User u = AppServer.actor(r, "userid");
            if (u == null) return Http.fail("请先登录");
            st().navRecords.removeIf(n -> n.userId.equals(u.id));
            return Http.ok("已清空", null);
        });

        AppServer.route("/Xiaofang/user/delSearchRecord", r -> {
            Store.User u = AppServer.actor(r, "userid");
            if (u == null) return Http.fail("请先登录");
            boolean removed = st().navRecords.removeIf(n -> n.userId.equals(u.id) && n.id.equals(r.p("id")));
            return removed ? Http.ok("删除成功", null) : Http.fail("记录不存在");
        });

        AppServer.route("/Xiaofang/user/putNavRecord", r -> {
            Store.Item rec = Store.Item.of(r.params);
            rec.f.put("time", String.valueOf(Store.now()));
            st().connects.add(rec);
            return Http.ok(null);
        });

        AppServer.route("/api4/public/getFourthAdress", r -> {
            List<Store.Item> l = st().fourthAddress.get(r.p("third"));
            if (l == null || l.isEmpty()) return Http.fail("暂无下级地址");
            List<Map<String, String>> out = new ArrayList<>();
            for (Store.Item i : l) out.add(i.f);
            return Http.ok(out);
        });

        AppServer.route("/Xiaofang/ServiceLink/uploadData", r -> {
            String id = r.p("id");
            if (!id.isEmpty() && !"0".equals(id)) {
                for (Store.Item c : st().connects) {
                    if (id.equals(c.get("id")) || id.equalsIgnoreCase(c.get("mac")) && c.get("end").isEmpty()) {
                        c.f.put("end", String.valueOf(Store.now()));
                    }
                }
                return Http.ok("已断开", id);
            }
            Store.Item rec = Store.Item.of(r.params);
            String rid = st().id();
            rec.f.put("id", rid);
            rec.f.put("start", String.valueOf(Store.now()));
            rec.f.put("end", "");
            st().connects.add(rec);
            Store.User u = st().user(r.p("userid"));
            String mac = r.p("mac");
            if (u != null && !mac.isEmpty() && !"no_macid".equals(mac)) st().deviceFor(u.id, mac);
            return Http.ok(rid);
        });

        AppServer.route("/Xiaofang/ServiceLink/adClick", r -> Http.ok(null));
    }
}
