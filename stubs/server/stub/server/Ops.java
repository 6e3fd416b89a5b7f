// Replacement for the app's backend server (not the real one): the operations (hdr/opt) that the
// app sends, run on the in-memory tables of Db.
package stub.server;

import static stub.server.Db.id;
import static stub.server.Db.str;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

import stub.server.Db.Fail;

class Ops {
	record Res(List<Map<String, Object>> data, int count) {
	}

	static final Set<String> LOADS = Set.of("UsersLink", "OAuth2", "Spaces", "Orders", "Schedule", "MySpaces", "MyCar",
			"CarType", "Accounts", "AccountsItem", "Advert", "Notice", "AppUpdate");
	static final Set<String> NEED_LOGIN = Set.of("Users.update", "UsersLink.add", "OAuth2.load", "OAuth2.update", "MyCar.add",
			"MyCar.del", "MySpaces.add", "MySpaces.del", "Spaces.del", "Schedule.add", "Schedule.del", "Attachment.add");
	final Db db;
	final Map<String, Object[]> codes = new HashMap<>(); // "phone|purpose" -> {code, expiry millis}
	final Map<String, String> lastCode = new ConcurrentHashMap<>();
	final Random random = new Random();
	static final String NEW_USER = "新用户专享";

	Ops(Db db) {
		this.db = db;
	}

	Res call(String hdr, String opt, JsonObject j) {
		String op = hdr + "." + opt;
		JsonObject u = j.has("user") && j.get("user").isJsonObject() ? j.getAsJsonObject("user") : new JsonObject();
		List<Map<String, String>> data = new ArrayList<>();
		for (JsonElement e : Db.arr(j, "data")) {
			if (!e.isJsonObject()) throw new Fail("参数错误");
			Map<String, String> m = new HashMap<>();
			for (Map.Entry<String, JsonElement> f : e.getAsJsonObject().entrySet())
				if (!f.getValue().isJsonNull()) m.put(f.getKey(), f.getValue().isJsonPrimitive() ? f.getValue().getAsString() : f.getValue().toString());
			data.add(m);
		}
		Map<String, String> d = data.isEmpty() ? new HashMap<>() : data.get(0);
		Map<String, Object> me = op.matches("(Users|OAuth2)\\.(login|reg)") ? null
				: credential(u, NEED_LOGIN.contains(op), op.equals("Users.update") && d.containsKey("pwd") ? "原密码错误" : "用户验证失败");
		if (!op.matches(".*\\.(load|login|reg)") && data.isEmpty()) throw new Fail("参数错误");
		switch (op) {
		case "Users.login": return login(str(u, "userName"), str(u, "pwd"));
		case "Users.reg": return register(u);
		case "Users.update": return updateUser(me, d);
		case "OAuth2.login": return oauthLogin(u);
		case "OAuth2.reg": return oauthReg(u);
		case "OAuth2.update": return oauthBind(me, d);
		case "UsersLink.add": return link(me, d);
		case "ParkingLot.load": return loadLots(j);
		case "ParkingLot.update": return updateLot(d);
		case "Spaces.update": return cancel(d);
		case "Orders.getPaySum": return paySum(d);
		case "Schedule.add": return addSchedule(me, d);
		case "MySpaces.add": return addMySpace(me, d);
		case "MyCar.add": return addCar(me, d);
		case "Attachment.add": return addAttachment(me, d);
		case "Schedule.del": case "MySpaces.del": case "MyCar.del": case "Spaces.del": return delOwn(hdr, me, d);
		case "CouponsItem.load":
			for (Map<String, Object> c : db.rows("CouponsItem"))
				if (id(c.get("status")) == 2 && Db.now().compareTo(String.valueOf(c.get("timeTo"))) > 0) c.put("status", 4);
			return page("CouponsItem", db.select("CouponsItem", j, Set.of(), null), j);
		default:
			if (opt.equals("load") && LOADS.contains(hdr)) return page(hdr, db.select(hdr, j, Set.of(), null), j);
			throw new Fail("未知的操作：" + op);
		}
	}

	// ---- helpers

	Map<String, Object> credential(JsonObject u, boolean required, String bad) {
		int uid = id(str(u, "id"));
		String pwd = str(u, "pwd");
		if (uid <= 0 || pwd.isEmpty()) {
			if (required) throw new Fail("请先登录");
			return null;
		}
		Map<String, Object> r = db.find("Users", uid);
		if (r == null || !pwd.equals(r.get("pwd"))) throw new Fail(bad);
		return r;
	}

	Map<String, Object> first(String t, Predicate<Map<String, Object>> p) {
		for (Map<String, Object> r : db.rows(t)) if (p.test(r)) return r;
		return null;
	}

	Res list(String t, List<Map<String, Object>> rows) {
		List<Map<String, Object>> l = new ArrayList<>();
		for (Map<String, Object> r : rows) l.add(db.out(t, r));
		return new Res(l, l.size());
	}

	Res one(String t, Map<String, Object> r) {
		return list(t, List.of(r));
	}

	/** pageInfo {row (1-based), size}; count = rows before paging. */
	Res page(String t, List<Map<String, Object>> l, JsonObject j) {
		int n = l.size();
		if (j.has("pageInfo") && j.get("pageInfo").isJsonObject()) {
			JsonObject p = j.getAsJsonObject("pageInfo");
			int row = Math.max(1, id(str(p, "row"))), size = id(str(p, "size"));
			l = l.subList(Math.min(row - 1, n), size > 0 ? Math.min(row - 1 + size, n) : n);
		}
		return new Res(list(t, l).data(), n);
	}

	static double number(Map<String, String> d, String k) {
		Double v = Db.dbl(d.get(k));
		if (v == null) throw new Fail("参数错误：" + k);
		return v;
	}

	static Integer ref(String v) {
		return id(v) > 0 ? id(v) : null;
	}

	String newCode(String phone, String purpose) {
		String code = String.format("%06d", random.nextInt(1000000));
		codes.put(phone + "|" + purpose, new Object[] { code, System.currentTimeMillis() + 600000L });
		lastCode.put(phone, code);
		System.out.println("SMS to " + phone + ": " + code);
		return code;
	}

	void useCode(String phone, String purpose, String code) {
		Object[] c = codes.get(phone + "|" + purpose);
		if (c == null || !c[0].equals(code)) throw new Fail("验证码错误");
		if ((long) c[1] < System.currentTimeMillis()) throw new Fail("验证码已过期");
		codes.remove(phone + "|" + purpose);
	}

	Map<String, Object> newUser(String name, String pwd, String phone) {
		Map<String, Object> r = db.insert("Users", "userName", name, "pwd", pwd, "phone", phone, "regTime", Db.now());
		db.insert("Accounts", "userId", r.get("id"), "balance", 0, "incomeSum", 0);
		return r;
	}

	// ---- Users, OAuth2, UsersLink

	Res login(String name, String pwd) {
		if (name.isEmpty()) throw new Fail("用户名不能为空！");
		Map<String, Object> r = first("Users", x -> name.equals(x.get("userName")) || name.equals(x.get("phone")));
		if (r == null) throw new Fail("用户不存在");
		if (!pwd.equals(r.get("pwd"))) throw new Fail("密码错误");
		return one("Users", r);
	}

	Res register(JsonObject u) {
		String phone = str(u, "phone"), pwd = str(u, "pwd"), sign = str(u, "signText");
		if (!phone.matches("\\d{11}")) throw new Fail("请输入正确的手机号");
		Map<String, Object> owner = first("Users", x -> phone.equals(x.get("phone")));
		if (sign.equals("-1")) { // code request; pwd is the purpose
			if (pwd.equals("-1") && owner != null) throw new Fail("该手机号已注册");
			if (pwd.equals("-3") && owner != null && id(owner.get("id")) != id(str(u, "id"))) throw new Fail("该手机号已被其他用户使用");
			if (pwd.equals("-4") && owner == null) throw new Fail("该手机号未注册");
			if (!pwd.matches("-[134]")) throw new Fail("参数错误");
			newCode(phone, pwd);
			return new Res(new ArrayList<>(), 0);
		}
		if (owner != null) throw new Fail("该手机号已注册");
		if (pwd.length() < 6 || pwd.length() > 15) throw new Fail("密码长度为6-15位");
		useCode(phone, "-1", sign);
		return one("Users", newUser(phone, pwd, phone));
	}

	Res updateUser(Map<String, Object> me, Map<String, String> d) {
		if (id(d.get("id")) != id(me.get("id"))) throw new Fail("无权操作");
		Predicate<String[]> taken = kv -> first("Users", x -> kv[1].equals(x.get(kv[0])) && x != me) != null;
		String name = d.get("userName"), phone = d.get("phone"), pwd = d.get("pwd"), img = d.get("headImg");
		if (name != null && name.trim().isEmpty()) throw new Fail("用户名不能为空！");
		if (name != null && taken.test(new String[] { "userName", name.trim() })) throw new Fail("用户名已存在");
		if (phone != null && !phone.matches("\\d{11}")) throw new Fail("请输入正确的手机号");
		if (phone != null && taken.test(new String[] { "phone", phone })) throw new Fail("该手机号已注册");
		if (pwd != null && (pwd.length() < 6 || pwd.length() > 15)) throw new Fail("密码长度为6-15位");
		if (img != null && db.find("Attachment", img) == null) throw new Fail("附件不存在");
		if (phone != null) useCode(phone, "-3", d.getOrDefault("signText", ""));
		if (name != null) me.put("userName", name.trim());
		if (phone != null) me.put("phone", phone);
		if (pwd != null) me.put("pwd", pwd);
		if (img != null) me.put("headImg", id(img));
		for (String k : new String[] { "channel", "client" }) if (d.containsKey(k)) me.put(k, d.get(k));
		return one("Users", me);
	}

	Res oauthLogin(JsonObject u) {
		int type = id(str(u, "client"));
		String openid = str(u, "signText");
		Map<String, Object> o = first("OAuth2", x -> id(x.get("type")) == type && !openid.isEmpty() && openid.equals(x.get("signText")));
		Map<String, Object> user = o == null ? null : db.find("Users", o.get("userId"));
		if (user == null) throw new Fail("该账号未注册");
		if (!str(u, "token").isEmpty()) o.put("token", str(u, "token"));
		Map<String, Object> row = db.out("Users", user);
		row.put("pwd", user.get("pwd"));
		return new Res(List.of(row), 1);
	}

	Res oauthReg(JsonObject u) {
		int type = id(str(u, "client"));
		String openid = str(u, "signText"), remark = str(u, "remark");
		if (type < 1 || openid.isEmpty()) throw new Fail("参数错误");
		if (first("OAuth2", x -> id(x.get("type")) == type && openid.equals(x.get("signText"))) != null) throw new Fail("该账号已注册");
		Map<String, Object> user = newUser(remark + "_" + openid.substring(Math.max(0, openid.length() - 6)),
				String.format("%06d", random.nextInt(1000000)), "");
		db.insert("OAuth2", "userId", user.get("id"), "type", type, "signText", openid, "token", str(u, "token"), "remark", remark);
		return one("Users", user);
	}

	Res oauthBind(Map<String, Object> me, Map<String, String> d) {
		int type = id(d.get("client")), uid = id(me.get("id"));
		String openid = d.getOrDefault("signText", "");
		if (type < 1 || openid.isEmpty()) throw new Fail("参数错误");
		if (first("OAuth2", x -> id(x.get("type")) == type && openid.equals(x.get("signText")) && id(x.get("userId")) != uid) != null)
			throw new Fail("该账号已绑定其他用户");
		Map<String, Object> r = first("OAuth2", x -> id(x.get("type")) == type && id(x.get("userId")) == uid);
		if (r == null) r = db.insert("OAuth2", "userId", uid, "type", type, "token", "");
		r.put("signText", openid);
		r.put("remark", d.getOrDefault("remark", ""));
		return one("OAuth2", r);
	}

	Res link(Map<String, Object> me, Map<String, String> d) {
		String phone = d.getOrDefault("linkPhone", "");
		Map<String, Object> target = first("Users", x -> !phone.isEmpty() && phone.equals(x.get("phone")));
		if (target == null) throw new Fail("该手机号未注册");
		if (target == me) throw new Fail("不能关联自己");
		if (first("UsersLink", x -> id(x.get("userId")) == id(me.get("id")) && id(x.get("linkUserId")) == id(target.get("id"))) != null)
			throw new Fail("已绑定");
		useCode(phone, "-4", d.getOrDefault("signText", ""));
		return one("UsersLink", db.insert("UsersLink", "userId", me.get("id"), "linkUserId", target.get("id"), "linkPhone", phone, "time", Db.now()));
	}

	// ---- ParkingLot, Spaces, Orders

	Res loadLots(JsonObject j) {
		Map<String, String> ps = new HashMap<>();
		for (JsonElement e : Db.arr(j, "filterInfo")) {
			String f = str(e.getAsJsonObject(), "field");
			if (f.matches("lng|lat|distance|type")) ps.put(f, str(e.getAsJsonObject(), "value"));
		}
		double[] pt = ps.containsKey("lat") && ps.containsKey("lng") ? new double[] { number(ps, "lat"), number(ps, "lng") } : null;
		List<Map<String, Object>> l = db.select("ParkingLot", j, ps.keySet(), pt);
		String type = ps.getOrDefault("type", "1");
		l.removeIf(r -> pt != null && ps.containsKey("distance") && id(r.get("distance")) > number(ps, "distance")
				|| type.equals("2") && id(r.get("type")) != 1 && id(r.get("type")) != 2
				|| type.equals("3") && id(r.get("type")) != 1 && id(r.get("type")) != 3);
		return page("ParkingLot", l, j);
	}

	/** The nearest lot within 2000 m of d's lat/lng that passes ok, as read (with its distance), or null. */
	Map<String, Object> nearest(Map<String, String> d, Predicate<Map<String, Object>> ok) {
		double[] pt = { number(d, "lat"), number(d, "lng") };
		Map<String, Object> best = null;
		for (Map<String, Object> lot : db.rows("ParkingLot")) {
			Map<String, Object> v = db.view("ParkingLot", lot, pt);
			if (id(v.get("distance")) <= 2000 && ok.test(v) && (best == null || id(v.get("distance")) < id(best.get("distance")))) best = v;
		}
		return best;
	}

	static boolean active(Map<String, Object> s) {
		int st = id(s.get("status"));
		return st >= 2 && st <= 4 && id(s.get("destineUserId")) > 0;
	}

	Res updateLot(Map<String, String> d) {
		int type = id(d.get("type"));
		Map<String, Object> user = db.find("Users", d.get("userId"));
		if (user == null) throw new Fail("用户不存在");
		if (type == 5) {
			Map<String, Object> best = nearest(d, v -> id(v.get("ipsRemainNum")) + id(v.get("iplRemainNum")) > 0);
			return best == null ? new Res(new ArrayList<>(), 0) : one("ParkingLot", best);
		}
		Map<String, Object> lot = db.find("ParkingLot", d.get("lotId"));
		if (lot == null) throw new Fail("停车场不存在");
		int lotId = id(lot.get("id")), uid = id(user.get("id"));
		Predicate<Map<String, Object>> inLot = s -> id(s.get("lotId")) == lotId;
		switch (type) {
		case 2:
			if (id(db.view("ParkingLot", lot, null).get("ipsRemainNum")) == 0) throw new Fail("暂无空闲车位");
			return one("ParkingLot", db.view("ParkingLot", lot, null));
		case 3:
			int radius = Integer.getInteger("stub.grabRadius", 0);
			List<Map<String, Object>> free = new ArrayList<>();
			if (radius <= 0 || !d.containsKey("lat") || !d.containsKey("lng") || Db.distance(number(d, "lat"), number(d, "lng"),
					Db.dbl(lot.get("lat")), Db.dbl(lot.get("lng"))) <= radius)
				for (Map<String, Object> s : db.rows("Spaces")) if (inLot.test(s) && id(s.get("type")) == 1 && Db.free(s)) free.add(s);
			return list("Spaces", free);
		case 4:
		case 1:
			int want = type == 4 ? 1 : 2;
			Map<String, Object> sp = ref(d.get("spacesId")) != null ? db.find("Spaces", d.get("spacesId"))
					: type == 1 ? first("Spaces", s -> inLot.test(s) && id(s.get("type")) == 2 && Db.free(s)) : null;
			if (sp == null || !inLot.test(sp) || id(sp.get("type")) != want) throw new Fail(type == 4 ? "车位不存在" : "暂无可预定车位");
			if (!Db.free(sp)) throw new Fail(type == 4 ? "该车位已被预定" : "暂无可预定车位");
			if (first("Spaces", s -> active(s) && id(s.get("destineUserId")) == uid) != null) throw new Fail("当前已预定车位");
			String car = d.getOrDefault("carNumber", "");
			if (car.isEmpty()) throw new Fail("请选择车辆");
			if (first("MyCar", c -> id(c.get("userId")) == uid && car.equals(c.get("carNumber"))) == null) throw new Fail("车辆不存在");
			sp.put("status", 2);
			sp.put("destineUserId", uid);
			sp.put("carNumber", car);
			sp.put("destineTime", Db.now());
			return one("Spaces", sp);
		default:
			throw new Fail("参数错误：type");
		}
	}

	static long minutes(Map<String, Object> sp) {
		LocalDateTime from = LocalDateTime.parse(String.valueOf(sp.get("destineTime")), Db.FMT);
		return Math.max(0, Duration.between(from, LocalDateTime.now()).toMinutes());
	}

	/** Free within 15 minutes, else price per started hour. */
	static double cost(Map<String, Object> sp, long minutes) {
		return minutes <= 15 ? 0 : Db.dbl(sp.get("price")) * Math.ceil(minutes / 60.0);
	}

	Res paySum(Map<String, String> d) {
		Map<String, Object> sp = db.find("Spaces", d.get("spacesId"));
		if (sp == null || !active(sp) || id(sp.get("destineUserId")) != id(d.get("userId"))) throw new Fail("未找到预定信息");
		long m = minutes(sp);
		double c = cost(sp, m);
		Map<String, Object> r = new LinkedHashMap<>();
		r.put("message", c > 0 ? "已预定" + m + "分钟，取消需支付" + c + "元，确认取消？" : "已预定" + m + "分钟，15分钟内取消免费，确认取消？");
		r.put("cost", Db.num(c));
		return new Res(List.of(r), 1);
	}

	Res cancel(Map<String, String> d) {
		if (id(d.get("type")) != 3) throw new Fail("参数错误：type");
		Map<String, Object> sp = db.find("Spaces", d.get("id"));
		if (sp == null || !active(sp)) throw new Fail("该车位未预定");
		long m = minutes(sp);
		double c = cost(sp, m);
		String now = Db.now();
		Map<String, Object> o = db.insert("Orders", "userId", sp.get("destineUserId"), "lotId", sp.get("lotId"), "spacesId", sp.get("id"),
				"status", c > 0 ? 1 : 2, "orderTime", now, "timeFrom", sp.get("destineTime"), "timeTo", now,
				"timeText", (m >= 60 ? m / 60 + "小时" : "") + m % 60 + "分", "totalSum", Db.num(c), "paySum", 0, "payAccount", "",
				"couponsName", "", "couponsSum", 0, "settleSum", id(sp.get("userId")) > 0 ? Db.num(c) : 0);
		o.put("orderNumber", now.replaceAll("\\D", "") + String.format("%03d", o.get("id")));
		sp.put("status", 1);
		sp.put("destineUserId", null);
		sp.put("carNumber", "");
		sp.put("destineTime", "");
		return one("Orders", o);
	}

	// ---- Schedule, MySpaces, MyCar, Attachment

	Res addSchedule(Map<String, Object> me, Map<String, String> d) {
		Map<String, Object> sp = db.find("Spaces", d.get("spacesId"));
		if (sp == null || id(sp.get("userId")) != id(me.get("id"))) throw new Fail("抱歉，只有车位主能执行该操作");
		String from = d.getOrDefault("timeFrom", ""), to = d.getOrDefault("timeTo", "");
		List<String> days = new ArrayList<>();
		for (String s : d.getOrDefault("cycle", "").split(",")) if (!s.trim().isEmpty()) days.add(s.trim());
		if (days.isEmpty()) throw new Fail("请选择日期");
		if (!from.matches("\\d\\d:\\d\\d") || !to.matches("\\d\\d:\\d\\d") || to.compareTo(from) <= 0) throw new Fail("结束时间必须晚于开始时间");
		List<Map<String, Object>> made = new ArrayList<>();
		for (String s : days) {
			LocalDate day = LocalDate.parse(s);
			made.add(db.insert("Schedule", "userId", me.get("id"), "spacesId", sp.get("id"), "timeFrom", day + " " + from + ":00",
					"timeTo", to.equals("24:00") ? day.plusDays(1) + " 00:00:00" : day + " " + to + ":00"));
		}
		return list("Schedule", made);
	}

	Res delOwn(String t, Map<String, Object> me, Map<String, String> d) {
		Map<String, Object> r = db.find(t, d.get("id"));
		if (r == null || id(r.get("userId")) != id(me.get("id"))) throw new Fail("无权操作");
		if (t.equals("MySpaces") && id(r.get("status")) != 1) throw new Fail("该申请已审核，不能取消");
		db.rows(t).remove(r);
		return one(t, r);
	}

	Res addMySpace(Map<String, Object> me, Map<String, String> d) {
		for (String k : new String[] { "name", "address", "idNum" })
			if (d.getOrDefault(k, "").trim().isEmpty()) throw new Fail("请填写完整信息");
		for (String k : new String[] { "idImg", "proveImg" })
			if (ref(d.get(k)) != null && db.find("Attachment", d.get(k)) == null) throw new Fail("附件不存在");
		String code = d.getOrDefault("code", "");
		return one("MySpaces", db.insert("MySpaces", "userId", me.get("id"), "name", d.get("name"), "address", d.get("address"),
				"code", code, "codeText", code, "idNum", d.get("idNum"), "idImg", ref(d.get("idImg")), "proveImg", ref(d.get("proveImg")),
				"status", 1, "remark", d.getOrDefault("remark", ""), "time", Db.now()));
	}

	Res addCar(Map<String, Object> me, Map<String, String> d) {
		String brand = d.getOrDefault("brand", "").trim(), car = d.getOrDefault("carNumber", "").trim();
		if (brand.isEmpty() || car.isEmpty()) throw new Fail("品牌和车牌号不能为空");
		if (first("MyCar", c -> id(c.get("userId")) == id(me.get("id")) && car.equals(c.get("carNumber"))) != null) throw new Fail("该车辆已添加");
		return one("MyCar", db.insert("MyCar", "userId", me.get("id"), "brand", brand, "model", d.getOrDefault("model", ""),
				"carNumber", car, "img", ref(d.get("img"))));
	}

	Res addAttachment(Map<String, Object> me, Map<String, String> d) {
		String name = d.getOrDefault("fileName", "").replaceAll(".*[/\\\\]", "");
		String content = d.getOrDefault("content", "").replaceFirst("^data:[^,]*;base64,", "").replaceAll("\\s", "");
		byte[] b;
		try {
			b = Base64.getDecoder().decode(content);
		} catch (IllegalArgumentException e) {
			b = new byte[0];
		}
		if (b.length == 0) throw new Fail("文件内容为空");
		if (b.length > 5 << 20) throw new Fail("文件过大");
		if (name.isEmpty()) name = "file";
		String type = URLConnection.guessContentTypeFromName(name);
		Map<String, Object> r = db.insert("Attachment", "fileName", name, "contentType", type == null ? "application/octet-stream" : type,
				"size", b.length, "userId", me.get("id"), "time", Db.now());
		r.put("attachmentPath", db.base + "/files/" + r.get("id") + "/" + URLEncoder.encode(name, StandardCharsets.UTF_8).replace("+", "%20"));
		db.uploads.put(id(r.get("id")), b);
		return one("Attachment", r);
	}

	// ---- the get-coupons page

	/**
	 * The new-user coupon, once per user: free parking at the nearest lot within 2 km (of a type
	 * the coupon map can show), else 5元 anywhere; usable for 30 days. Says what it issued.
	 */
	String newUserCoupon(Map<String, String> q) {
		JsonObject u = new JsonObject();
		u.addProperty("id", q.getOrDefault("id", ""));
		u.addProperty("pwd", q.getOrDefault("pwd", ""));
		Map<String, Object> me = credential(u, true, "用户验证失败");
		if (first("CouponsItem", c -> id(c.get("userId")) == id(me.get("id")) && NEW_USER.equals(c.get("remark"))) != null)
			return "您已领取过新用户优惠券";
		Map<String, Object> lot = nearest(q, v -> id(v.get("type")) <= 3);
		Map<String, Object> c = db.insert("CouponsItem", "userId", me.get("id"), "conID", lot == null ? 2 : 1,
				"lotId", lot == null ? null : lot.get("id"), "price", lot == null ? 5 : 0, "status", 2, "remark", NEW_USER,
				"timeFrom", Db.now(), "timeTo", LocalDateTime.now().plusDays(30).format(Db.FMT));
		c.put("code", String.format("CP%04d", id(c.get("id"))));
		return "已发放" + db.find("Coupons", c.get("conID")).get("couponName") + "（" + c.get("code") + "）"
				+ (lot == null ? "" : "，限" + lot.get("name")) + "，有效期至" + String.valueOf(c.get("timeTo")).substring(0, 10)
				+ "，请在我的优惠券中查看。";
	}
}
