// Stands in for the company's inspection server: the API the app calls (UserCenterApi, CheckPoint,
// FeedBackApi, FuncIntroductionApi), worked from seed.json with all state kept in memory.
// Every reply is {"error":200|other,"errorMsg":"...","data":...} with "data" always present.
//
// A point has one time node and a number of rounds a day; a round is (point, date, 1..rounds).
// Round State: 0 not inspected; 1, 2, 3 as the detail screen's radios send them (a confirm sets 1).
// A point's State in GetOneDayTask sums up its rounds that day: 0 none done, 1 some done, 2 all done,
// 3 a past day with rounds undone. Calendar HasTask: 0 no rounds, 1 past day with rounds undone,
// 2 rounds undone, 3 all done.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

class Backend {
	static final String NOT_FOUND = "{\"error\":404,\"errorMsg\":\"接口不存在\",\"data\":\"\"}";
	private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

	static class Upload {
		final String filename;
		final byte[] data;

		Upload(String filename, byte[] data) {
			this.filename = filename;
			this.data = data;
		}
	}

	static class Seed {
		Version version;
		List<Depart> departments;
		List<User> users;
		List<Point> points;
		String functionDescription;
	}

	static class Version {
		String latest, updateInfo;
		int apkSize;
	}

	static class Depart {
		int id;
		String name;
	}

	static class User {
		int id, departId, isAlarm;
		String name, code, password, phone, staffIDE, duty, remark;
		transient String verify;
	}

	static class Point {
		int id, departId, rounds;
		String name, code, type, para, remark, timeNode, timeBegin, timeEnd;
		List<String> users;
	}

	static class Round {
		int id, state;
		String barCode = "", feedBack = "", pic = "", feedBackPic = "", finishTime = "", staffCode = "", flag = "";
	}

	/** Fails a call with this error code and message. */
	static class Fail extends RuntimeException {
		final int code;

		Fail(int code, String message) {
			super(message);
			this.code = code;
		}
	}

	private static final Round NONE = new Round();
	private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
	private final Random random = new Random();
	private final Seed seed;
	private final Map<String, Round> rounds = new HashMap<>();
	private final Map<String, byte[]> files = new HashMap<>();
	private final Map<String, String> codes = new HashMap<>();
	private final Map<String, Boolean> checkedPhones = new HashMap<>();
	private final List<Map<String, Object>> feedbacks = new ArrayList<>();
	private int roundSeq, fileSeq;

	Backend(String seedJson) {
		seed = gson.fromJson(seedJson, Seed.class);
		latestVersion(seed.version.latest);
	}

	synchronized String verifyCode(String phone) {
		return codes.get(phone);
	}

	synchronized List<Map<String, Object>> feedbacks() {
		return new ArrayList<>(feedbacks);
	}

	/** The update package, served like an upload, is named after the latest version. */
	synchronized void latestVersion(String version) {
		seed.version.latest = version;
		byte[] apk = new byte[seed.version.apkSize];
		for (int i = 0; i < apk.length; i++)
			apk[i] = (byte) i;
		files.put(apkPath(), apk);
	}

	private String apkPath() {
		return "/Upload/app/lovepolling-" + seed.version.latest + ".apk";
	}

	synchronized byte[] file(String path) {
		return files.get(path);
	}

	String functionDescription() {
		return seed.functionDescription;
	}

	/** The reply's JSON for an API path, or null for an unknown path. */
	synchronized String call(String path, Map<String, String> p, Map<String, Upload> uploads, String host) {
		Object data = "";
		String msg = "成功";
		try {
			switch (path) {
			case "/UserCenterApi/UpdateVersion":
				data = updateVersion(p.get("verName"), host);
				break;
			case "/UserCenterApi/Login":
				data = login(p.get("userName"), p.get("password"));
				msg = "登录成功";
				break;
			case "/UserCenterApi/MyInfo":
				data = userJson(user(p));
				break;
			case "/UserCenterApi/SetAlarm":
				user(p).isAlarm = "1".equals(p.get("flag")) ? 1 : 0;
				msg = "设置成功";
				break;
			case "/UserCenterApi/ModifyPassword":
				msg = modifyPassword(user(p), p.get("oldPassword"), p.get("newPassword"));
				break;
			case "/UserCenterApi/GetVerifyCode":
				msg = makeCode(p.get("phone"));
				break;
			case "/UserCenterApi/ForgetPassword":
				msg = checkCode(p.get("phone"), p.get("verifyCode"));
				break;
			case "/UserCenterApi/ResetPassword":
				msg = resetPassword(p.get("phone"), p.get("newPassword"), p.get("newPasswordConfirm"));
				break;
			case "/CheckPoint/GetOneMonthTask":
				data = month(user(p), "2".equals(p.get("flag")) ? 7 : 30);
				break;
			case "/CheckPoint/GetOneDayTask":
				data = day(user(p), date(p.get("currDate")));
				break;
			case "/CheckPoint/GetOneTimeTask":
				data = timeTask(user(p), date(p.get("currDate")), p.get("pointid"));
				break;
			case "/CheckPoint/CheckPointConfirm":
				msg = confirm(user(p), date(p.get("currDate")), p.get("cardIds"), p.get("serialNum"));
				break;
			case "/CheckPoint/GetCheckPoint":
				data = checkPoint(user(p), date(p.get("currDate")), p.get("cardId"), p.get("serialNum"));
				break;
			case "/CheckPoint/UpdateCheckPoint":
				msg = update(user(p), date(p.get("currDate")), p, uploads);
				break;
			case "/CheckPoint/GetOneDayOffLineTask":
				data = offline(user(p), date(p.get("currDate")));
				break;
			case "/FeedBackApi/AddFeedBack":
				msg = feedback(user(p), p.get("content"), uploads);
				break;
			default:
				return null;
			}
			return reply(200, msg, data);
		} catch (Fail e) {
			return reply(e.code, e.getMessage(), "");
		}
	}

	private String reply(int error, String msg, Object data) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("error", error);
		m.put("errorMsg", msg);
		m.put("data", data);
		return gson.toJson(m);
	}

	// ---- users

	/** Version policy: older with another major number -> 1 forced; older otherwise -> 2 optional; else 0. */
	private Map<String, Object> updateVersion(String verName, String host) {
		int[] mine = version(verName), latest = version(seed.version.latest);
		int cmp = 0;
		for (int i = 0; i < Math.max(mine.length, latest.length) && cmp == 0; i++)
			cmp = Integer.compare(i < mine.length ? mine[i] : 0, i < latest.length ? latest[i] : 0);
		int type = cmp >= 0 ? 0 : mine[0] != latest[0] ? 1 : 2;
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("updateType", type);
		m.put("updateInfo", type == 0 ? "" : seed.version.updateInfo);
		m.put("updateUrl", type == 0 ? "" : "http://" + host + apkPath());
		return m;
	}

	private static int[] version(String name) {
		String[] parts = (name == null ? "" : name).split("\\.");
		int[] v = new int[parts.length];
		for (int i = 0; i < parts.length; i++)
			v[i] = number(parts[i].replaceAll("\\D", ""), 0);
		return v;
	}

	private Map<String, Object> login(String name, String password) {
		for (User u : seed.users)
			if ((u.name.equals(name) || u.code.equals(name)) && u.password.equals(password)) {
				u.verify = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
				return userJson(u);
			}
		throw new Fail(401, "用户名或密码错误");
	}

	/** The user whose userId and verify (token of the latest login) the request carries. */
	private User user(Map<String, String> p) {
		int id = number(p.get("userId"), -1);
		for (User u : seed.users)
			if (u.id == id && u.verify != null && u.verify.equals(p.get("verify")))
				return u;
		throw new Fail(401, "登录已失效，请重新登录");
	}

	private Map<String, Object> userJson(User u) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("userId", u.id);
		m.put("verify", u.verify);
		m.put("staffName", u.name);
		m.put("staffCode", u.code);
		m.put("staffIDE", u.staffIDE);
		m.put("telPhone", u.phone);
		m.put("departName", depart(u.departId));
		m.put("duty", u.duty);
		m.put("remark", u.remark);
		m.put("isAlarm", u.isAlarm);
		return m;
	}

	private String modifyPassword(User u, String oldPassword, String newPassword) {
		if (!u.password.equals(oldPassword))
			throw new Fail(400, "原密码错误");
		if (newPassword == null || newPassword.isEmpty())
			throw new Fail(400, "新密码不能为空");
		u.password = newPassword;
		return "密码修改成功";
	}

	private User byPhone(String phone) {
		for (User u : seed.users)
			if (u.phone.equals(phone))
				return u;
		throw new Fail(400, "该手机号未注册");
	}

	/** Stands in for the SMS: the code is printed on stdout. */
	private String makeCode(String phone) {
		byPhone(phone);
		String code = String.format("%06d", random.nextInt(1000000));
		codes.put(phone, code);
		checkedPhones.remove(phone);
		System.out.println("[SMS] verify code for " + phone + ": " + code);
		return "验证码已发送";
	}

	private String checkCode(String phone, String code) {
		byPhone(phone);
		if (code == null || !code.equals(codes.get(phone)))
			throw new Fail(400, "验证码错误");
		codes.remove(phone);
		checkedPhones.put(phone, true);
		return "验证成功";
	}

	private String resetPassword(String phone, String password, String confirm) {
		User u = byPhone(phone);
		if (checkedPhones.get(phone) == null)
			throw new Fail(400, "请先验证手机号");
		if (password == null || password.isEmpty() || !password.equals(confirm))
			throw new Fail(400, "两次输入的密码不一致");
		u.password = password;
		checkedPhones.remove(phone);
		return "密码重置成功";
	}

	// ---- inspection points and rounds

	private List<Point> points(User u) {
		List<Point> list = new ArrayList<>();
		for (Point pt : seed.points)
			if (pt.users.contains(u.code))
				list.add(pt);
		return list;
	}

	private Point point(User u, String id) {
		int n = number(id, -1);
		for (Point pt : points(u))
			if (pt.id == n)
				return pt;
		throw new Fail(400, "巡检点不存在");
	}

	private String depart(int id) {
		for (Depart d : seed.departments)
			if (d.id == id)
				return d.name;
		return "";
	}

	private static String key(Point pt, LocalDate d, int n) {
		return pt.id + "/" + d + "/" + n;
	}

	private Round peek(Point pt, LocalDate d, int n) {
		return rounds.getOrDefault(key(pt, d, n), NONE);
	}

	private Round edit(Point pt, LocalDate d, int n) {
		if (n < 1 || n > pt.rounds)
			throw new Fail(400, "巡检次数错误");
		return rounds.computeIfAbsent(key(pt, d, n), k -> {
			Round r = new Round();
			r.id = ++roundSeq;
			return r;
		});
	}

	private int done(Point pt, LocalDate d) {
		int done = 0;
		for (int n = 1; n <= pt.rounds; n++)
			if (peek(pt, d, n).state != 0)
				done++;
		return done;
	}

	private List<Map<String, Object>> month(User u, int days) {
		LocalDate today = LocalDate.now();
		List<Map<String, Object>> list = new ArrayList<>();
		for (int i = days - 1; i >= 0; i--) {
			LocalDate d = today.minusDays(i);
			int total = 0, done = 0;
			for (Point pt : points(u)) {
				total += pt.rounds;
				done += done(pt, d);
			}
			Map<String, Object> m = new LinkedHashMap<>();
			m.put("FullDateTxt", d.toString());
			m.put("WeekTxt", String.valueOf(d.getDayOfWeek().getValue() % 7 + 1));
			m.put("HasTask", total == 0 ? 0 : done == total ? 3 : d.isBefore(today) ? 1 : 2);
			list.add(m);
		}
		return list;
	}

	private Map<String, Object> pointJson(Point pt, int checkNumber, int state) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("ID", pt.id);
		m.put("DepartID", pt.departId);
		m.put("Flag", 0);
		m.put("checkNumber", checkNumber);
		m.put("State", state);
		m.put("CardName", pt.name);
		m.put("CardCode", pt.code);
		m.put("DepartText", depart(pt.departId));
		m.put("Cardtype", pt.type);
		m.put("CardPara", pt.para);
		m.put("Remark", pt.remark);
		m.put("CheckNumTxt", "每天" + pt.rounds + "次");
		m.put("ParaCheckTime", pt.timeBegin + "-" + pt.timeEnd);
		m.put("TimeBegin", pt.timeBegin);
		m.put("TimeEnd", pt.timeEnd);
		return m;
	}

	/** The user's points of a day grouped by time node, each with its finished rounds as CheckLogs. */
	private List<Map<String, Object>> day(User u, LocalDate d) {
		TreeMap<String, List<Point>> groups = new TreeMap<>();
		for (Point pt : points(u))
			groups.computeIfAbsent(pt.timeNode, k -> new ArrayList<>()).add(pt);
		List<Map<String, Object>> list = new ArrayList<>();
		for (Map.Entry<String, List<Point>> g : groups.entrySet()) {
			String last = "";
			List<Map<String, Object>> points = new ArrayList<>();
			for (Point pt : g.getValue()) {
				int done = done(pt, d);
				int state = done == pt.rounds ? 2 : d.isBefore(LocalDate.now()) ? 3 : done > 0 ? 1 : 0;
				Map<String, Object> m = pointJson(pt, pt.rounds, state);
				List<Map<String, Object>> logs = new ArrayList<>();
				for (int n = 1; n <= pt.rounds; n++) {
					Round r = peek(pt, d, n);
					if (r.state == 0)
						continue;
					if (r.finishTime.compareTo(last) > 0)
						last = r.finishTime;
					Map<String, Object> log = new LinkedHashMap<>();
					log.put("ID", r.id);
					log.put("LogIndex", String.valueOf(n));
					log.put("StaffCode", r.staffCode);
					log.put("ConfmCode1", "");
					log.put("ConfmCode2", "");
					log.put("CardCode", pt.code);
					log.put("CheckTime", r.finishTime);
					log.put("CheckType", r.flag);
					log.put("ShiftCode", pt.timeNode);
					log.put("DevSN", "");
					log.put("BackRemark", "");
					log.put("Remark", r.feedBack);
					log.put("Flag", r.state);
					logs.add(log);
				}
				m.put("CheckLogs", logs);
				points.add(m);
			}
			Map<String, Object> m = new LinkedHashMap<>();
			m.put("TimeTxt", g.getKey());
			m.put("FinishTime", last.length() >= 16 ? last.substring(11, 16) : "");
			m.put("Points", points);
			list.add(m);
		}
		return list;
	}

	/** The rounds of one point (its one time node, so timeNode needs no lookup), numbered 1..n. */
	private List<Map<String, Object>> timeTask(User u, LocalDate d, String pointId) {
		Point pt = point(u, pointId);
		List<Map<String, Object>> list = new ArrayList<>();
		for (int n = 1; n <= pt.rounds; n++)
			list.add(pointJson(pt, n, peek(pt, d, n).state));
		return list;
	}

	private String confirm(User u, LocalDate d, String cardIds, String serials) {
		int count = 0;
		for (String id : (cardIds == null ? "" : cardIds).split(",")) {
			if (id.trim().isEmpty())
				continue;
			Point pt = point(u, id.trim());
			for (String s : (serials == null ? "" : serials).split(",")) {
				if (s.trim().isEmpty())
					continue;
				Round r = edit(pt, d, number(s.trim(), 0));
				if (r.state == 0) {
					r.state = 1;
					r.finishTime = LocalDateTime.now().format(TIME);
					r.staffCode = u.code;
					r.flag = "confirm";
					count++;
				}
			}
		}
		return count == 0 ? "所选巡检已完成" : "已确认完成" + count + "次巡检";
	}

	private Map<String, Object> stateJson(Point pt, LocalDate d, Round r) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("ID", r.id);
		m.put("State", r.state);
		m.put("CheckPointID", pt.id);
		m.put("FeedBackPic", r.feedBackPic);
		m.put("FeedBackContent", r.feedBack);
		m.put("ServiceAddress", r.pic);
		m.put("CurrDate", d.toString());
		m.put("BarCode", r.barCode);
		m.put("FinishTime", r.finishTime);
		return m;
	}

	private Map<String, Object> checkPoint(User u, LocalDate d, String cardId, String serial) {
		Point pt = point(u, cardId);
		int n = number(serial, 0);
		if (n < 1 || n > pt.rounds)
			throw new Fail(400, "巡检次数错误");
		Round r = peek(pt, d, n);
		Map<String, Object> m = pointJson(pt, n, r.state);
		m.put("CheckPointState", stateJson(pt, d, r));
		Map<String, Object> expand = new LinkedHashMap<>();
		expand.put("ID", pt.id);
		expand.put("CheckPointID", pt.id);
		expand.put("CheckPic", r.pic);
		expand.put("ServiceAddress", r.pic);
		m.put("CheckPointExpand", expand);
		return m;
	}

	/** Stores a round from the detail screen (flag onLine) or from an offline upload (flag offLine). */
	private String update(User u, LocalDate d, Map<String, String> p, Map<String, Upload> uploads) {
		Point pt = point(u, p.get("cardId"));
		Round r = edit(pt, d, number(p.get("serialNum"), 0));
		r.state = number(p.get("state"), 1);
		r.feedBack = text(p.get("fedBackContent"));
		r.barCode = text(p.get("BarCode"));
		String finish = text(p.get("FinishTime"));
		r.finishTime = finish.length() >= 16 ? finish : LocalDateTime.now().format(TIME);
		r.staffCode = u.code;
		r.flag = text(p.get("flag"));
		if (uploads.get("Pic") != null)
			r.pic = store("CheckPoint", uploads.get("Pic"));
		if (uploads.get("FeedBackPic") != null)
			r.feedBackPic = store("CheckPoint", uploads.get("FeedBackPic"));
		return "保存成功";
	}

	/** Every round of the day; picture paths stay empty, since the offline copy holds local files only. */
	private Map<String, Object> offline(User u, LocalDate d) {
		List<Map<String, Object>> items = new ArrayList<>();
		for (Point pt : points(u))
			for (int n = 1; n <= pt.rounds; n++) {
				Round r = peek(pt, d, n);
				Map<String, Object> m = pointJson(pt, n, r.state);
				m.put("hasModify", false);
				Map<String, Object> s = new LinkedHashMap<>();
				s.put("ID", r.id);
				s.put("CheckPointID", pt.id);
				s.put("DepartID", pt.departId);
				s.put("CheckState", String.valueOf(r.state));
				s.put("BarCode", r.barCode);
				s.put("CurrDate", d.toString());
				s.put("FeedBackContent", r.feedBack);
				s.put("State", r.state);
				s.put("ParaCheckTime", n);
				s.put("ServiceAddress", "");
				s.put("FeedBackPic", "");
				s.put("FinishTime", r.finishTime);
				m.put("CheckPointState", s);
				items.add(m);
			}
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("date", d.toString());
		m.put("offlineData", items);
		return m;
	}

	// ---- feedback and files

	private String feedback(User u, String content, Map<String, Upload> uploads) {
		String text = text(content);
		try {
			JsonElement e = JsonParser.parseString(text);
			if (e.isJsonObject() && e.getAsJsonObject().has("feedBackContent"))
				text = e.getAsJsonObject().get("feedBackContent").getAsString();
		} catch (RuntimeException notJson) {
			// kept as sent
		}
		if (text.isEmpty())
			throw new Fail(400, "请填写反馈信息");
		Map<String, String> stored = new TreeMap<>();
		for (String name : Arrays.asList("img1", "img2", "img3", "video1", "video2", "video3", "audio1", "audio2", "audio3"))
			if (uploads.get(name) != null)
				stored.put(name, store("FeedBack", uploads.get(name)));
		Map<String, Object> f = new LinkedHashMap<>();
		f.put("staffCode", u.code);
		f.put("content", text);
		f.put("time", LocalDateTime.now().format(TIME));
		f.put("files", stored);
		feedbacks.add(f);
		return "反馈成功";
	}

	/** Keeps an upload in memory under a new server-relative path, served back by GET. */
	private String store(String dir, Upload up) {
		String ext = "";
		int dot = up.filename.lastIndexOf('.');
		if (dot >= 0 && up.filename.substring(dot + 1).matches("[A-Za-z0-9]{1,5}"))
			ext = up.filename.substring(dot).toLowerCase();
		String path = "/Upload/" + dir + "/" + (++fileSeq) + ext;
		files.put(path, up.data);
		return path;
	}

	// ---- values

	/** Dates arrive as yyyy-MM-dd, yyyy-M-d or yyyy.MM.dd. */
	private static LocalDate date(String s) {
		String[] parts = text(s).trim().split("[-./]");
		try {
			return LocalDate.of(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2]));
		} catch (RuntimeException e) {
			throw new Fail(400, "日期格式错误");
		}
	}

	private static int number(String s, int otherwise) {
		try {
			return Integer.parseInt(text(s).trim());
		} catch (NumberFormatException e) {
			return otherwise;
		}
	}

	private static String text(String s) {
		return s == null ? "" : s;
	}
}
