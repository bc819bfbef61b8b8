/*
 * Stand-in for the app's API server's data and methods (api/server.php): the state in memory, loaded from
 * seed.json, and one handler per API method, each computing its reply from the request and the state.
 * Used by ApiServer, which does the HTTP part. Reply shapes follow what the app reads (db/MSPlayer, db/MS*,
 * handler/MSHttpHandler, DBHelper); scalars are JSON strings except favorNum/commentNum.
 * community.getTypeNews: params typeStr = "typeId:readTime,typeId:readTime,..." (readTime in Unix seconds,
 * 0 = never read); results typeNews = [{typeId, unreadNum}], unreadNum = articles of that category published
 * after readTime.
 */
package stub.api;

import com.easemob.chat.ChatService;

import java.lang.reflect.Field;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class ApiState
{
	public static class Account
	{
		public String id, mobile, passwd, role, name = "", pic = "", groupChat = "0", hasInfo = "0", provinceId = "", areaId = "";
		public List<Baby> babies = new ArrayList<Baby>();
		String token, device, signDay;
		Set<String> replaced = new HashSet<String>();
	}

	public static class Baby
	{
		public String id, name, sex, birth, relation;
	}

	public static class Student
	{
		public String id, gradeId, name, status = "0";
		public List<Parent> parents = new ArrayList<Parent>();
	}

	public static class Parent
	{
		public String id, studentId, name, phone, status = "0";
	}

	public static class Msg
	{
		public String id, schoolId, gradeId, title, content, publishTime, updateTime, author = "", status = "1";
		public String[] pics = new String[9];
		public List<Comment> comments = new ArrayList<Comment>(), favors = new ArrayList<Comment>();
	}

	/** A comment, or a favor (no content). */
	public static class Comment
	{
		public String id, mobile, name, content = "", time;
	}

	static class Favorite
	{
		String id, mobile, articleId;
	}

	static class Fail extends Exception
	{
		String code;

		Fail(String code, String msg)
		{
			super(msg);
			this.code = code;
		}
	}

	static class Call
	{
		Map<String, String> f;
		JSONObject p, res = new JSONObject();
		byte[] file;
		Account me;

		String s(String key)
		{
			return p.optString(key);
		}
	}

	interface Handler
	{
		String run(Call c) throws Exception;
	}

	interface Test<T>
	{
		boolean test(T t) throws Exception;
	}

	static final String IMG = "http://img.schoolapp.example/files/";
	static final String SECRET = "YOUR_AUTH_SECRET";
	static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	static final Set<String> OPEN = new HashSet<String>(Arrays.asList("enroll.getVerifyCode", "enroll.doEnroll", "user.doLogin",
			"auth.getToken", "community.getTypes", "community.getTypeNews", "community.getArticlesList", "community.getArticlesBySearch"));

	JSONObject seed;
	List<Account> accounts = new ArrayList<Account>();
	List<Student> students = new ArrayList<Student>();
	List<Msg> messages = new ArrayList<Msg>();
	List<Favorite> favorites = new ArrayList<Favorite>();
	Map<String, String> codes = new HashMap<String, String>();
	Map<String, byte[]> files = new HashMap<String, byte[]>();
	Map<String, Handler> methods = new HashMap<String, Handler>();
	Set<String> failNext = new HashSet<String>();
	int nextId = 5001;
	String lastTime = "";

	ApiState(String seedText) throws Exception
	{
		seed = new JSONObject(seedText);
		for (JSONObject a : list(seed, "accounts"))
		{
			Account ac = fill(new Account(), a);
			accounts.add(ac);
			if (!ac.role.equals("0"))
				ChatService.createAccount(md5(ac.mobile), md5(md5(ac.mobile)));
		}
		for (JSONObject s : list(seed, "students"))
		{
			Student st = fill(new Student(), s);
			for (JSONObject p : list(s, "parents"))
			{
				Parent pa = fill(new Parent(), p);
				pa.studentId = st.id;
				st.parents.add(pa);
			}
			students.add(st);
		}
		for (JSONObject m : list(seed, "messages"))
		{
			Msg msg = fill(new Msg(), m);
			msg.publishTime = msg.updateTime = m.getString("time");
			Arrays.fill(msg.pics, "");
			JSONArray pics = m.getJSONArray("pics");
			for (int i = 0; i < pics.length(); i++)
				msg.pics[i] = pics.getString(i);
			for (JSONObject o : list(m, "comments"))
				msg.comments.add(fill(new Comment(), o));
			for (JSONObject o : list(m, "favors"))
				msg.favors.add(fill(new Comment(), o));
			for (Comment o : msg.comments)
				o.id = next();
			for (Comment o : msg.favors)
				o.id = next();
			messages.add(msg);
		}
		for (JSONObject o : list(seed, "favorites"))
		{
			Favorite fav = new Favorite();
			fav.id = o.getString("id");
			fav.mobile = o.getString("mobile");
			fav.articleId = o.getString("articleId");
			favorites.add(fav);
		}

		methods.put("enroll.getVerifyCode", this::getVerifyCode);
		methods.put("enroll.doEnroll", this::doEnroll);
		methods.put("user.doLogin", this::doLogin);
		methods.put("auth.getToken", this::getToken);
		methods.put("message.doEnroll", this::chatEnroll);
		methods.put("profile.updatePasswd", this::updatePasswd);
		methods.put("school.getSchoolMsgsList", c -> msgList(c, m -> m.gradeId.equals("0") && m.schoolId.equals(c.s("schoolId"))));
		methods.put("grade.getGradeMsgsList", c -> msgList(c, m -> m.gradeId.equals(c.s("gradeId"))));
		methods.put("school.getGradesList", this::gradesList);
		methods.put("teacher.getStudents", this::getStudents);
		methods.put("app.getProfile", this::appProfile);
		methods.put("user.dailyReg", this::dailyReg);
		methods.put("grade.saveMsg", this::saveMsg);
		methods.put("grade.updatePic", this::updatePic);
		methods.put("grade.deleteMsg", this::deleteMsg);
		methods.put("grade.updateFavor", this::updateFavor);
		methods.put("grade.updateComment", this::updateComment);
		methods.put("teacher.updateStudent", this::updateStudent);
		methods.put("teacher.updateParent", this::updateParent);
		methods.put("knowledge.getKnowledgesList", this::knowledgeList);
		methods.put("knowledge.getConditions", this::conditions);
		methods.put("community.getTypes", this::types);
		methods.put("community.getTypeNews", this::typeNews);
		methods.put("community.getArticlesList", this::articlesList);
		methods.put("community.getArticlesBySearch", this::articlesBySearch);
		methods.put("favorite.getArticlesList", this::favoriteList);
		methods.put("favorite.updateFavorite", this::updateFavorite);
		methods.put("util.getProvinces", this::provinces);
		methods.put("util.getAreas", this::areas);
		methods.put("util.getLocation", this::location);
		methods.put("profile.updateProfile", this::updateProfile);
		methods.put("profile.updateImage", this::updateImage);
		methods.put("profile.updateBaby", this::updateBaby);
	}

	/** One API call: form fields (method, mobile, token, device, authCode, params) and the uploaded file, if any. */
	String call(Map<String, String> form, byte[] file)
	{
		String method = form.getOrDefault("method", ""), code = "1", msg;
		Call c = new Call();
		try
		{
			c.f = form;
			c.file = file;
			c.p = new JSONObject(form.getOrDefault("params", "{}"));
			Handler h = methods.get(method);
			if (h == null)
				throw new Fail("0", "未知的接口：" + method);
			if (failNext.remove(method))
				throw new Fail("0", "服务器繁忙，请稍后再试");
			if (!OPEN.contains(method))
				c.me = auth(form);
			msg = h.run(c);
		}
		catch (Fail e)
		{
			code = e.code;
			msg = e.getMessage();
			c.res = new JSONObject();
		}
		catch (Exception e)
		{
			code = "0";
			msg = "服务器错误：" + e;
			c.res = new JSONObject();
		}
		try
		{
			return new JSONObject().put("resultCode", code).put("authCode", form.getOrDefault("authCode", "")).put("msg", msg)
					.put("results", c.res).put("tknUpdate", "0").toString();
		}
		catch (Exception e)
		{
			throw new RuntimeException(e);
		}
	}

	Account auth(Map<String, String> form) throws Fail
	{
		Account a = account(form.get("mobile"));
		String token = form.getOrDefault("token", "");
		if (a != null && token.equals(a.token))
			return a;
		if (a != null && a.replaced.contains(token))
			throw new Fail("98", "您的账号已在其他设备登录");
		throw new Fail("99", "登录已过期，请重新登录");
	}

	String login(Account a, String device)
	{
		if (a.token != null && !device.equals(a.device))
			a.replaced.add(a.token);
		a.token = UUID.randomUUID().toString().replace("-", "");
		a.device = device;
		return a.token;
	}

	// ---- accounts

	String getVerifyCode(Call c) throws Exception
	{
		String mobile = c.f.get("mobile"), type = c.s("type");
		if (type.equals("1") && account(mobile) != null)
			throw new Fail("0", "该手机号已注册");
		if (type.equals("2") && account(mobile) == null)
			throw new Fail("0", "该手机号未注册");
		String code = String.format("%06d", new Random().nextInt(1000000));
		codes.put(mobile + "/" + type, code);
		// No text message goes out in this stub: the code only reaches standard output, and it is
		// read back through ApiServer.verifyCode.
		System.out.println("[SMS] " + mobile + " 验证码(type " + type + ")：" + code);
		return "验证码已发送";
	}

	String doEnroll(Call c) throws Exception
	{
		String mobile = c.f.get("mobile"), type = c.s("type");
		if (!c.s("vcode").equals(codes.get(mobile + "/" + type)))
			throw new Fail("0", "验证码错误");
		Account a = account(mobile);
		if (type.equals("1"))
		{
			if (a != null)
				throw new Fail("0", "该手机号已注册");
			a = new Account();
			a.id = next();
			a.mobile = mobile;
			a.role = "0";
			accounts.add(a);
		}
		else if (a == null)
			throw new Fail("0", "该手机号未注册");
		a.passwd = c.s("passwd");
		codes.remove(mobile + "/" + type);
		return type.equals("1") ? "注册成功" : "密码已重置";
	}

	String doLogin(Call c) throws Exception
	{
		Account a = account(c.f.get("mobile"));
		if (a == null || !a.passwd.equals(c.s("passwd")))
			throw new Fail("0", "手机号或密码错误");
		c.res.put("token", login(a, c.f.getOrDefault("device", "")));
		JSONArray info = new JSONArray();
		for (Student s : children(a))
		{
			JSONArray t = seedGrade(s.gradeId).getJSONArray("teachers");
			JSONArray t2 = t.length() > 1 ? t.getJSONArray(1) : new JSONArray("[\"\",\"\"]");
			info.put(o("studentId", s.id, "teacherName1", t.getJSONArray(0).getString(1), "teacherPhone1", t.getJSONArray(0).getString(0),
					"teacherName2", t2.getString(1), "teacherPhone2", t2.getString(0)));
		}
		c.res.put("userInfo", who(a, o("username", a.id, "mobile", a.mobile, "hasInfo", a.hasInfo, "studentInfo", info)));
		return "登录成功";
	}

	String getToken(Call c) throws Exception
	{
		String mobile = c.f.get("mobile");
		Account a = account(mobile);
		if (a == null || a.device == null || !a.device.equals(c.f.get("device")) || !md5(mobile + SECRET).equals(c.f.get("authCode")))
			throw new Fail("0", "请重新登录");
		a.token = UUID.randomUUID().toString().replace("-", "");
		who(a, c.res).put("token", a.token).put("userId", a.id);
		return "";
	}

	/** The role and class fields shared by user.doLogin's userInfo and auth.getToken. */
	JSONObject who(Account a, JSONObject o) throws Exception
	{
		JSONArray teacher = new JSONArray(), parent = new JSONArray();
		for (JSONObject g : list(seed, "grades"))
			for (JSONObject t : pairs(g.getJSONArray("teachers")))
				if (t.getString("0").equals(a.mobile))
					teacher.put(gradeJson(g).put("teacherName", t.getString("1")));
		for (Student s : children(a))
			for (Parent p : s.parents)
				if (p.status.equals("0") && p.phone.equals(a.mobile))
					parent.put(gradeJson(seedGrade(s.gradeId)).put("parentName", p.name).put("studentId", s.id).put("studentName", s.name)
							.put("parentId", p.id));
		JSONArray first = a.role.equals("1") ? teacher : parent, second = a.role.equals("1") ? parent : teacher;
		String gradeId = first.length() > 0 ? first.getJSONObject(0).getString("id")
				: second.length() > 0 ? second.getJSONObject(0).getString("id") : "0";
		return o.put("currentRole", a.role).put("gradeId", gradeId).put("profileName", a.name).put("profilePic", url(a.pic))
				.put("groupChat", a.groupChat).put("grades", parent).put("teacherGrade", teacher);
	}

	List<Student> children(Account a)
	{
		List<Student> l = new ArrayList<Student>();
		for (Student s : students)
			for (Parent p : s.parents)
				if (s.status.equals("0") && p.status.equals("0") && p.phone.equals(a.mobile) && !l.contains(s))
					l.add(s);
		return l;
	}

	JSONObject gradeJson(JSONObject g) throws Exception
	{
		JSONObject school = find(list(seed, "schools"), "id", g.getString("schoolId"));
		return o("id", g.getString("id"), "name", g.getString("name"), "logo", url(g.getString("logo")), "schoolId", school.getString("id"),
				"schoolName", school.getString("name"), "schoolLogo", url(school.getString("logo")), "schoolComment", school.getString("comment"));
	}

	String chatEnroll(Call c) throws Exception
	{
		String mobile = c.s("userMobile").isEmpty() ? c.me.mobile : c.s("userMobile");
		ChatService.createAccount(md5(mobile), md5(md5(mobile)));
		return "";
	}

	String updatePasswd(Call c) throws Exception
	{
		if (!c.me.passwd.equals(c.s("oldPasswd")))
			throw new Fail("0", "原密码错误");
		c.me.passwd = c.s("newPasswd");
		return "密码修改成功";
	}

	// ---- school and class

	String msgList(Call c, Test<Msg> which) throws Exception
	{
		String last = c.s("lastMsgId");
		List<Msg> l = new ArrayList<Msg>();
		for (Msg m : messages)
			if (which.test(m) && (last.isEmpty() || Integer.parseInt(m.id) < Integer.parseInt(last)))
				l.add(m);
		l.sort((a, b) -> Integer.parseInt(b.id) - Integer.parseInt(a.id));
		JSONArray arr = new JSONArray();
		for (Msg m : l.subList(0, Math.min(10, l.size())))
		{
			JSONObject j = o("id", m.id, "title", m.title, "content", m.content, "publishTime", m.publishTime, "updateTime", m.updateTime,
					"status", m.status, "attachedName", "", "attachedFile", "");
			j.put("favorNum", m.favors.size()).put("commentNum", m.comments.size());
			for (int i = 0; i < 9; i++)
				j.put("pic" + (i + 1), url(m.pics[i]));
			JSONArray comments = new JSONArray(), favors = new JSONArray();
			for (Comment o : m.comments)
				comments.put(o("id", o.id, "mobile", o.mobile, "content", o.content, "name", o.name, "publishTime", o.time));
			for (Comment o : m.favors)
				favors.put(o("name", o.name, "mobile", o.mobile, "publishTime", o.time));
			arr.put(j.put("comments", comments).put("favors", favors));
		}
		c.res.put("messages", arr);
		return "";
	}

	String gradesList(Call c) throws Exception
	{
		JSONArray arr = new JSONArray();
		for (JSONObject g : list(seed, "grades"))
			if (g.getString("schoolId").equals(c.s("schoolId")))
				arr.put(o("id", g.getString("id"), "name", g.getString("name"), "logo", url(g.getString("logo"))));
		c.res.put("grades", arr);
		return "";
	}

	String getStudents(Call c) throws Exception
	{
		JSONArray arr = new JSONArray();
		for (Student s : students)
			if (s.gradeId.equals(c.s("gradeId")))
			{
				JSONArray parents = new JSONArray();
				for (Parent p : s.parents)
					parents.put(o("parentPhone", p.phone, "parentId", p.id, "studentId", s.id, "parentName", p.name, "isActive",
							account(p.phone) != null ? "1" : "0", "status", p.status));
				arr.put(o("id", s.id, "name", s.name, "status", s.status, "parentList", parents));
			}
		c.res.put("studentList", arr);
		return "";
	}

	String appProfile(Call c) throws Exception
	{
		List<String> pics = new ArrayList<String>();
		JSONArray splash = seed.getJSONArray("splash");
		for (int i = 0; i < splash.length(); i++)
			pics.add(url(splash.getString(i)));
		c.res.put("pics", String.join("|", pics));
		return "";
	}

	String dailyReg(Call c) throws Exception
	{
		String today = LocalDate.now().toString();
		if (today.equals(c.me.signDay))
			throw new Fail("0", "今天已经签到过了");
		c.me.signDay = today;
		return "签到成功";
	}

	// ---- posts

	String saveMsg(Call c) throws Exception
	{
		Msg m;
		if (c.s("type").equals("1"))
		{
			m = new Msg();
			m.id = next();
			m.gradeId = c.s("gradeId");
			m.schoolId = seedGrade(m.gradeId).getString("schoolId");
			m.author = c.me.mobile;
			Arrays.fill(m.pics, "");
			m.publishTime = touch(m);
			messages.add(m);
		}
		else
			touch(m = msg(c.s("msgId")));
		m.title = c.s("title");
		m.content = c.s("content");
		c.res.put("msgId", m.id);
		return "";
	}

	String updatePic(Call c) throws Exception
	{
		Msg m = msg(c.s("msgId"));
		int pos = c.p.getInt("position");
		if (c.s("type").equals("1"))
		{
			if (c.file == null)
				throw new Fail("0", "没有收到图片");
			String name = c.s("filename"), ext = name.contains(".") ? name.substring(name.lastIndexOf('.')) : ".jpg";
			m.pics[pos] = "pic" + next() + ext;
			files.put(m.pics[pos], c.file);
		}
		else
			m.pics[pos] = "";
		touch(m);
		return "";
	}

	String deleteMsg(Call c) throws Exception
	{
		Msg m = msg(c.s("msgId"));
		m.status = "9";
		touch(m);
		c.res.put("msgId", m.id);
		return "";
	}

	String updateFavor(Call c) throws Exception
	{
		Msg m = msg(c.s("msgId"));
		Comment f = new Comment();
		f.id = next();
		f.mobile = c.me.mobile;
		f.name = c.s("name");
		f.time = touch(m);
		m.favors.add(f);
		c.res.put("favorId", f.id);
		return "";
	}

	String updateComment(Call c) throws Exception
	{
		Msg m = msg(c.s("msgId"));
		if (c.s("type").equals("2"))
		{
			Comment o = new Comment();
			o.id = next();
			o.mobile = c.s("mobile").isEmpty() ? c.me.mobile : c.s("mobile");
			o.name = c.s("name");
			o.content = c.s("content");
			o.time = touch(m);
			m.comments.add(o);
			c.res.put("commentId", o.id);
		}
		else
		{
			m.comments.removeIf(o -> o.id.equals(c.s("commentId")));
			touch(m);
			c.res.put("commentId", c.s("commentId"));
		}
		return "";
	}

	// ---- contacts

	String updateStudent(Call c) throws Exception
	{
		Student s;
		if (c.s("type").equals("1"))
		{
			s = new Student();
			s.id = next();
			s.gradeId = c.s("gradeId");
			students.add(s);
		}
		else
			s = student(c.s("studentId"));
		if (c.s("type").equals("0"))
		{
			s.status = "9";
			for (Parent p : s.parents)
				p.status = "9";
		}
		else
			s.name = c.s("name");
		c.res.put("studentId", s.id);
		return "";
	}

	String updateParent(Call c) throws Exception
	{
		Student s = student(c.s("studentId"));
		Parent p = null;
		for (Parent q : s.parents)
			if (q.status.equals("0") && (q.id.equals(c.s("parentId")) || c.s("parentId").isEmpty() && q.phone.equals(c.s("parentPhone"))))
				p = q;
		if (c.s("type").equals("1"))
		{
			p = new Parent();
			p.id = next();
			p.studentId = s.id;
			s.parents.add(p);
			c.res.put("isActive", account(c.s("parentPhone")) != null ? "1" : "0");
		}
		else if (p == null)
			throw new Fail("0", "家长不存在");
		if (c.s("type").equals("0"))
			p.status = "9";
		else
		{
			p.name = c.s("parentName");
			p.phone = c.s("parentPhone");
		}
		c.res.put("parentId", p.id);
		return "";
	}

	// ---- knowledge

	String knowledgeList(Call c) throws Exception
	{
		String[] filter = { c.s("categoryType"), c.s("gradeType"), c.s("areaType"), c.s("formatType") };
		JSONArray arr = new JSONArray();
		for (JSONObject k : page(list(seed, "knowledge"), c.s("lastKnowledgeId"), k -> {
			boolean ok = k.getString("type").equals(c.s("type"));
			for (int i = 0; i < 4; i++)
				ok &= filter[i].isEmpty() || filter[i].equals("0") || filter[i].equals(k.getJSONArray("cond").getString(i));
			return ok;
		}))
			arr.put(o("id", k.getString("id"), "title", k.getString("title"), "publishTime", k.getString("time"), "updateTime", k.getString("time"),
					"desp", k.getString("desp"), "knowledgeUrl", "http://h5.school.example/knowledge/" + k.getString("id") + ".html",
					"knowledgeSource", k.getString("source"), "status", "1"));
		c.res.put("knowledgeList", arr);
		return "";
	}

	String conditions(Call c) throws Exception
	{
		JSONArray arr = new JSONArray();
		JSONObject all = seed.getJSONObject("conditions");
		if (all.has(c.s("conType")))
			for (JSONObject p : pairs(all.getJSONArray(c.s("conType"))))
				arr.put(o("id", p.getString("0"), "name", p.getString("1")));
		c.res.put("conResult", arr);
		return "";
	}

	// ---- community

	String types(Call c) throws Exception
	{
		JSONArray arr = new JSONArray();
		for (JSONObject t : list(seed, "categories"))
		{
			int n = 0;
			for (JSONObject a : list(seed, "articles"))
				n += a.getString("typeId").equals(t.getString("id")) ? 1 : 0;
			arr.put(o("id", t.getString("id"), "name", t.getString("name"), "typeImage", url(t.getString("image")), "articleNum", "" + n,
					"status", "1", "typOrder", t.getString("order")));
		}
		c.res.put("types", arr);
		return "";
	}

	String typeNews(Call c) throws Exception
	{
		JSONArray arr = new JSONArray();
		for (String item : c.s("typeStr").split(","))
		{
			String[] kv = item.split(":");
			if (kv[0].trim().isEmpty())
				continue;
			long readTime = kv.length > 1 && !kv[1].trim().isEmpty() ? Long.parseLong(kv[1].trim()) : 0;
			int n = 0;
			for (JSONObject a : list(seed, "articles"))
				if (a.getString("typeId").equals(kv[0].trim())
						&& LocalDateTime.parse(a.getString("time"), TIME).atZone(ZoneId.systemDefault()).toEpochSecond() > readTime)
					n++;
			arr.put(o("typeId", kv[0].trim(), "unreadNum", "" + n));
		}
		c.res.put("typeNews", arr);
		return "";
	}

	String articlesList(Call c) throws Exception
	{
		JSONArray arr = new JSONArray();
		for (JSONObject a : page(list(seed, "articles"), c.s("lastArticleId"), a -> a.getString("typeId").equals(c.s("typeId"))))
			arr.put(articleJson(a));
		c.res.put("articlesList", arr);
		return "";
	}

	String articlesBySearch(Call c) throws Exception
	{
		String word = c.s("searchWord");
		Set<String> mine = new HashSet<String>();
		if (c.s("type").equals("1"))
		{
			String me = auth(c.f).mobile;
			for (Favorite f : favorites)
				if (f.mobile.equals(me))
					mine.add(f.articleId);
		}
		JSONArray arr = new JSONArray();
		for (JSONObject a : page(list(seed, "articles"), c.s("lastArticleId"), a -> (c.s("type").equals("1") ? mine.contains(a.getString("id"))
				: a.getString("typeId").equals(c.s("typeId"))) && (a.getString("title").contains(word) || a.getString("desp").contains(word))))
			arr.put(articleJson(a));
		c.res.put("articlesList", arr);
		return "";
	}

	String favoriteList(Call c) throws Exception
	{
		List<Favorite> mine = new ArrayList<Favorite>();
		for (Favorite f : favorites)
			if (f.mobile.equals(c.me.mobile))
				mine.add(0, f);
		int from = 0;
		for (int i = 0; i < mine.size(); i++)
			if (mine.get(i).articleId.equals(c.s("lastArticleId")))
				from = i + 1;
		JSONArray arr = new JSONArray();
		for (Favorite f : mine.subList(from, Math.min(from + 10, mine.size())))
			arr.put(articleJson(find(list(seed, "articles"), "id", f.articleId)).put("favoriteId", f.id));
		c.res.put("articlesList", arr);
		return "";
	}

	String updateFavorite(Call c) throws Exception
	{
		Favorite mine = null;
		for (Favorite f : favorites)
			if (f.mobile.equals(c.me.mobile) && (f.id.equals(c.s("favoriteId")) || f.articleId.equals(c.s("articleId"))))
				mine = f;
		if (c.s("type").equals("1") && mine == null)
		{
			find(list(seed, "articles"), "id", c.s("articleId"));
			mine = new Favorite();
			mine.id = next();
			mine.mobile = c.me.mobile;
			mine.articleId = c.s("articleId");
			favorites.add(mine);
		}
		else if (c.s("type").equals("0"))
			favorites.remove(mine);
		c.res.put("favoriteId", mine != null ? mine.id : c.s("favoriteId"));
		return "";
	}

	JSONObject articleJson(JSONObject a) throws Exception
	{
		return o("id", a.getString("id"), "title", a.getString("title"), "publishTime", a.getString("time"), "updateTime", a.getString("time"),
				"logo", url(a.getString("logo")), "desp", a.getString("desp"),
				"articleUrl", "http://h5.school.example/article/" + a.getString("id") + ".html", "status", "1", "articleSource", a.getString("source"));
	}

	// ---- profile

	String provinces(Call c) throws Exception
	{
		JSONArray arr = new JSONArray();
		for (JSONObject p : list(seed, "provinces"))
			arr.put(o("id", p.getString("id"), "name", p.getString("name")));
		c.res.put("provinceList", arr);
		return "";
	}

	String areas(Call c) throws Exception
	{
		JSONArray arr = new JSONArray();
		for (JSONObject a : list(find(list(seed, "provinces"), "id", c.s("provinceId")), "areas"))
			arr.put(o("id", a.getString("id"), "name", a.getString("name")));
		c.res.put("areaList", arr);
		return "";
	}

	String location(Call c) throws Exception
	{
		double lat = c.p.getDouble("userLan"), lng = c.p.getDouble("userLong"), best = Double.MAX_VALUE;
		for (JSONObject p : list(seed, "provinces"))
			for (JSONObject a : list(p, "areas"))
			{
				double d = Math.pow(a.getDouble("lat") - lat, 2) + Math.pow(a.getDouble("lng") - lng, 2);
				if (d < best)
				{
					best = d;
					c.res = o("areaId", a.getString("id"), "provinceId", p.getString("id"), "areaName", a.getString("name"), "provinceName",
							p.getString("name"));
				}
			}
		return "";
	}

	String updateProfile(Call c) throws Exception
	{
		c.me.name = c.s("name");
		c.me.provinceId = c.s("provinceId");
		c.me.areaId = c.s("areaId");
		return "修改成功";
	}

	String updateImage(Call c) throws Exception
	{
		if (c.file == null)
			throw new Fail("0", "没有收到图片");
		c.me.pic = "head" + next() + ".jpg";
		files.put(c.me.pic, c.file);
		c.res.put("profilePic", url(c.me.pic));
		return "";
	}

	String updateBaby(Call c) throws Exception
	{
		Baby b = null;
		for (Baby x : c.me.babies)
			if (x.id.equals(c.s("babyId")))
				b = x;
		if (c.s("type").equals("1"))
		{
			b = new Baby();
			b.id = next();
			c.me.babies.add(b);
		}
		else if (b == null)
			throw new Fail("0", "宝宝不存在");
		if (c.s("type").equals("0"))
			c.me.babies.remove(b);
		else
		{
			b.name = c.s("babyName");
			b.sex = c.s("babySex");
			b.birth = c.s("babyBirth");
			b.relation = c.s("babyRelation");
		}
		c.res.put("babyId", b.id);
		return "";
	}

	// ---- helpers

	Account account(String mobile)
	{
		for (Account a : accounts)
			if (a.mobile.equals(mobile))
				return a;
		return null;
	}

	Msg msg(String id) throws Fail
	{
		for (Msg m : messages)
			if (m.id.equals(id))
				return m;
		throw new Fail("0", "消息不存在");
	}

	Student student(String id) throws Fail
	{
		for (Student s : students)
			if (s.id.equals(id) && s.status.equals("0"))
				return s;
		throw new Fail("0", "学生不存在");
	}

	JSONObject seedGrade(String id) throws Exception
	{
		return find(list(seed, "grades"), "id", id);
	}

	String next()
	{
		return "" + nextId++;
	}

	/** Sets the message's updateTime to now, always later than any time given before (the app updates its row only when it changes). */
	String touch(Msg m)
	{
		LocalDateTime t = LocalDateTime.now().withNano(0);
		if (!lastTime.isEmpty() && !t.isAfter(LocalDateTime.parse(lastTime, TIME)))
			t = LocalDateTime.parse(lastTime, TIME).plusSeconds(1);
		return m.updateTime = lastTime = t.format(TIME);
	}

	static String url(String name)
	{
		return name == null || name.isEmpty() ? "" : IMG + name;
	}

	static String md5(String s)
	{
		try
		{
			byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
			return String.format("%032x", new BigInteger(1, d));
		}
		catch (Exception e)
		{
			throw new RuntimeException(e);
		}
	}

	/** Items passing the filter with an id below lastId ("" = from the top), newest (highest id) first, 10 at most. */
	static List<JSONObject> page(List<JSONObject> items, String lastId, Test<JSONObject> which) throws Exception
	{
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (JSONObject j : items)
			if (which.test(j) && (lastId.isEmpty() || Integer.parseInt(j.getString("id")) < Integer.parseInt(lastId)))
				l.add(j);
		l.sort((a, b) -> Integer.parseInt(b.optString("id")) - Integer.parseInt(a.optString("id")));
		return l.subList(0, Math.min(10, l.size()));
	}

	static List<JSONObject> list(JSONObject o, String key) throws Exception
	{
		List<JSONObject> l = new ArrayList<JSONObject>();
		JSONArray a = o.getJSONArray(key);
		for (int i = 0; i < a.length(); i++)
			l.add(a.getJSONObject(i));
		return l;
	}

	/** [[a, b], ...] as objects {"0": a, "1": b}. */
	static List<JSONObject> pairs(JSONArray a) throws Exception
	{
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (int i = 0; i < a.length(); i++)
			l.add(o("0", a.getJSONArray(i).getString(0), "1", a.getJSONArray(i).getString(1)));
		return l;
	}

	static JSONObject find(List<JSONObject> l, String key, String value) throws Exception
	{
		for (JSONObject j : l)
			if (j.getString(key).equals(value))
				return j;
		throw new Fail("0", "没有找到：" + value);
	}

	static JSONObject o(Object... kv) throws Exception
	{
		JSONObject j = new JSONObject();
		for (int i = 0; i < kv.length; i += 2)
			j.put((String) kv[i], kv[i + 1]);
		return j;
	}

	/** Copies the seed object's values into the public String fields of the same names. */
	static <T> T fill(T obj, JSONObject j) throws Exception
	{
		for (Field f : obj.getClass().getFields())
			if (f.getType() == String.class && j.has(f.getName()))
				f.set(obj, j.getString(f.getName()));
		return obj;
	}
}
