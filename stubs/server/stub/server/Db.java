// Replacement for the app's backend server (not the real one): the in-memory tables, seeded from
// stubs/server/seed.json at every start, and the generic load (filters, sorts, paging, joined keys).
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class Db {
	static class Fail extends RuntimeException {
		Fail(String message) {
			super(message);
		}
	}

	static final DateTimeFormatter FMT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	static final Path FILES = Path.of("stubs/files");
	final Map<String, List<Map<String, Object>>> tables = new HashMap<>();
	final Map<String, List<String>> cols = new HashMap<>();
	final Map<String, Map<String, String>> refs = new HashMap<>();
	final Map<Integer, byte[]> uploads = new HashMap<>();
	final String base;

	Db(String base, String gateway) throws IOException {
		this.base = base;
		JsonObject seed = JsonParser.parseString(Files.readString(Path.of("stubs/server/seed.json"))).getAsJsonObject();
		for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("schema").entrySet()) {
			List<String> cl = new ArrayList<>();
			Map<String, String> rf = new HashMap<>();
			for (String c : e.getValue().getAsString().split(" ")) {
				String[] p = c.split(">");
				cl.add(p[0]);
				if (p.length > 1) rf.put(p[0], p[1]);
			}
			cols.put(e.getKey(), cl);
			refs.put(e.getKey(), rf);
			tables.put(e.getKey(), new ArrayList<>());
		}
		for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("data").entrySet()) {
			JsonArray a = e.getValue().getAsJsonArray();
			String[] head = a.get(0).getAsString().split(" ");
			for (int i = 1; i < a.size(); i++) {
				Map<String, Object> r = insert(e.getKey());
				for (int k = 0; k < head.length; k++) {
					JsonElement v = a.get(i).getAsJsonArray().get(k);
					r.put(head[k], v.isJsonNull() ? null : v.getAsJsonPrimitive().isNumber() ? num(v.getAsDouble())
							: seedText(v.getAsString(), gateway));
				}
			}
		}
		for (Map<String, Object> r : tables.get("Attachment")) {
			Path f = FILES.resolve((String) r.get("fileName"));
			r.put("attachmentPath", base + "/files/" + r.get("id") + "/" + r.get("fileName"));
			r.put("contentType", "image/png");
			r.put("size", Files.exists(f) ? (int) Files.size(f) : 0);
			r.put("time", now());
		}
		for (Map<String, Object> s : tables.get("Spaces")) {
			Map<String, Object> lot = find("ParkingLot", s.get("lotId"));
			for (String k : new String[] { "price", "lat", "lng" }) s.putIfAbsent(k, lot.get(k));
			if (s.get("code") == null) s.put("code", base + "/files/11/qr.png");
		}
		for (Map<String, Object> o : tables.get("Orders")) {
			o.put("orderTime", o.get("timeTo"));
			o.put("orderNumber", ((String) o.get("timeTo")).replaceAll("\\D", "") + String.format("%03d", o.get("id")));
		}
	}

	/** "$BASE", "$GW" and "@-25m" / "@+1d 08:00:00" (relative times) in seed texts. */
	private String seedText(String s, String gateway) {
		s = s.replace("$BASE", base).replace("$GW", gateway);
		Matcher m = Pattern.compile("@([+-]\\d+)?([dhm])?( .+)?").matcher(s);
		if (!m.matches()) return s;
		LocalDateTime t = LocalDateTime.now();
		if (m.group(1) != null) {
			long n = Long.parseLong(m.group(1));
			t = m.group(2).equals("d") ? t.plusDays(n) : m.group(2).equals("h") ? t.plusHours(n) : t.plusMinutes(n);
		}
		return m.group(3) == null ? t.format(FMT) : t.format(FMT).substring(0, 10) + m.group(3);
	}

	static String now() {
		return LocalDateTime.now().format(FMT);
	}

	/** A whole number as Integer, else Double. */
	static Number num(double d) {
		return d == Math.rint(d) && Math.abs(d) < 1e9 ? (Number) (int) d : (Number) d;
	}

	static Double dbl(Object v) {
		if (v instanceof Number) return ((Number) v).doubleValue();
		try {
			return v == null ? null : Double.valueOf(v.toString().trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}

	static int id(Object v) {
		Double d = dbl(v);
		return d == null ? 0 : d.intValue();
	}

	static int cmp(Object a, Object b) {
		Double x = dbl(a), y = dbl(b);
		if (x != null && y != null) return Double.compare(x, y);
		return String.valueOf(a == null ? "" : a).compareTo(String.valueOf(b == null ? "" : b));
	}

	List<Map<String, Object>> rows(String t) {
		List<Map<String, Object>> l = tables.get(t);
		if (l == null) throw new Fail("未知的数据表");
		return l;
	}

	Map<String, Object> find(String t, Object id) {
		int i = id(id);
		for (Map<String, Object> r : rows(t)) if (id(r.get("id")) == i && i > 0) return r;
		return null;
	}

	/** A new row with every column, the next id and the given column/value pairs. */
	Map<String, Object> insert(String t, Object... kv) {
		Map<String, Object> r = new LinkedHashMap<>();
		for (String c : cols.get(t)) r.put(c, null);
		int max = 0;
		for (Map<String, Object> x : rows(t)) max = Math.max(max, id(x.get("id")));
		r.put("id", max + 1);
		for (int i = 0; i < kv.length; i += 2) r.put((String) kv[i], kv[i + 1]);
		rows(t).add(r);
		return r;
	}

	/** Free space: status 1 and nobody's reservation. */
	static boolean free(Map<String, Object> s) {
		return id(s.get("status")) == 1 && id(s.get("destineUserId")) == 0;
	}

	static long distance(double lat1, double lng1, double lat2, double lng2) {
		double p = Math.toRadians(lat2 - lat1) / 2, q = Math.toRadians(lng2 - lng1) / 2;
		double h = Math.sin(p) * Math.sin(p) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(q) * Math.sin(q);
		return Math.round(2 * 6371000 * Math.asin(Math.sqrt(h)));
	}

	/** A row as read: a ParkingLot gets its computed counts and the distance from pt {lat,lng}. */
	Map<String, Object> view(String t, Map<String, Object> r, double[] pt) {
		if (!t.equals("ParkingLot")) return r;
		Map<String, Object> v = new LinkedHashMap<>(r);
		int[] n = new int[4];
		for (Map<String, Object> s : rows("Spaces")) {
			int type = id(s.get("type"));
			if (id(s.get("lotId")) != id(r.get("id")) || type < 1 || type > 2) continue;
			n[type - 1]++;
			if (free(s)) n[type + 1]++;
		}
		v.put("ipsNum", n[0]);
		v.put("iplNum", n[1]);
		v.put("ipsRemainNum", n[2]);
		v.put("iplRemainNum", n[3]);
		v.put("distance", pt == null ? 0 : distance(pt[0], pt[1], dbl(r.get("lat")), dbl(r.get("lng"))));
		return v;
	}

	/** The rows of a load: filterInfo (fields in skip are the caller's), then sortInfo. */
	List<Map<String, Object>> select(String t, JsonObject j, Set<String> skip, double[] pt) {
		List<Map<String, Object>> l = new ArrayList<>();
		for (Map<String, Object> r : rows(t)) l.add(view(t, r, pt));
		for (JsonElement e : arr(j, "filterInfo")) {
			JsonObject f = e.getAsJsonObject();
			String field = str(f, "field"), logic = str(f, "logic"), value = str(f, "value");
			if (skip.contains(field)) continue;
			if (!known(t, field)) throw new Fail("查询条件错误：" + field);
			l.removeIf(r -> !match(r.get(field), logic, value));
		}
		Comparator<Map<String, Object>> order = null;
		for (JsonElement e : arr(j, "sortInfo")) {
			String field = str(e.getAsJsonObject(), "field");
			if (!known(t, field)) continue;
			Comparator<Map<String, Object>> c = (a, b) -> cmp(a.get(field), b.get(field));
			if ("DESC".equalsIgnoreCase(str(e.getAsJsonObject(), "sort"))) c = c.reversed();
			order = order == null ? c : order.thenComparing(c);
		}
		if (order != null) l.sort(order);
		return l;
	}

	boolean known(String t, String field) {
		return cols.get(t).contains(field) || t.equals("ParkingLot") && field.matches("ip[sl](Remain)?Num|distance");
	}

	static boolean match(Object v, String logic, String value) {
		Double x = dbl(v), y = dbl(value);
		switch (logic) {
		case "=": return cmp(v, value) == 0;
		case "!=": return cmp(v, value) != 0;
		case ">": return x != null && y != null && x > y;
		case "<": return x != null && y != null && x < y;
		case ">=": return x != null && y != null && x >= y;
		case "<=": return x != null && y != null && x <= y;
		case "in":
			for (String s : value.split(",")) if (!s.trim().isEmpty() && cmp(v, s.trim()) == 0) return true;
			return false;
		default: throw new Fail("查询条件错误：" + logic);
		}
	}

	/** One flat reply row: own columns, joined "c.field" keys to depth 2, "c_attachment.*", never null. */
	Map<String, Object> out(String t, Map<String, Object> r) {
		Map<String, Object> o = new LinkedHashMap<>();
		put(o, "", t, r, 0);
		return o;
	}

	private void put(Map<String, Object> o, String pre, String t, Map<String, Object> r, int depth) {
		for (Map.Entry<String, Object> e : r.entrySet()) {
			String c = e.getKey(), target = refs.get(t).get(c);
			if (t.equals("Users") && (c.equals("pwd") || depth > 0 && !Arrays.asList("id", "userName", "phone").contains(c))) continue;
			if (target == null) {
				o.put(pre + c, e.getValue() == null ? "" : e.getValue());
				continue;
			}
			Map<String, Object> x = find(target, e.getValue());
			if (x == null) continue;
			o.put(pre + c, id(e.getValue()));
			if (target.equals("Attachment"))
				for (String k : new String[] { "id", "fileName", "attachmentPath" }) o.put(pre + c + "_attachment." + k, x.get(k));
			else if (depth < 2) put(o, pre + c + ".", target, view(target, x, null), depth + 1);
		}
	}

	static JsonArray arr(JsonObject j, String k) {
		return j.has(k) && j.get(k).isJsonArray() ? j.getAsJsonArray(k) : new JsonArray();
	}

	static String str(JsonObject j, String k) {
		return j == null || !j.has(k) || j.get(k).isJsonNull() ? "" : j.get(k).isJsonPrimitive() ? j.get(k).getAsString() : j.get(k).toString();
	}
}
