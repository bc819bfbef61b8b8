/*
 * Stand-in for the app's HTTP API server (POST .../api/server.php on api.schoolapp.example, api.school.example and
 * y.school-app.example) and its image host (http://img.schoolapp.example/files/<name>). It is reached as an HTTP
 * proxy (http.proxyHost=127.0.0.1, http.proxyPort=port()), so the app's URLs stay; requests are routed by path only.
 * Form fields method, mobile, token, device, authCode, params (a JSON string); uploads come as multipart with a
 * file part. The state lives in memory (ApiState), loaded from seed.json on the classpath at start and reset().
 * JSON is org.json from android-all: present under Robolectric; a standalone run needs the android-all jar on the
 * classpath, e.g. java -cp target/classes:<android-all.jar> stub.api.ApiServer 8080.
 *
 * Seeded accounts (phone / password):
 *   13800000001 / teacher01  王丽, teacher (role 1) of 大一班 (class 1)
 *   13800000002 / parent01   张伟, parent (role 2), 爸爸 of 小明 in 大一班
 *   13800000003 / both0001   陈静, teacher (role 1) of 中一班 (class 2) and 妈妈 of 小红 in 大一班
 *   13800000004 / nobody01   a user bound to no class (role 0)
 * A new user (role 0) registers with enroll.getVerifyCode + enroll.doEnroll; verifyCode() gives the code sent.
 * School 阳光幼儿园 (id 1); classes 1 大一班, 2 中一班, 3 小一班.
 */
package stub.api;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.json.JSONArray;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class ApiServer
{
	private HttpServer server;
	private ApiState state;
	private volatile int requests;

	public static ApiServer start(int port)
	{
		ApiServer s = new ApiServer();
		try
		{
			s.reset();
			s.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		}
		catch (IOException e)
		{
			throw new UncheckedIOException(e);
		}
		s.server.createContext("/", s::handle);
		s.server.start();
		return s;
	}

	public static void main(String[] args)
	{
		System.out.println("ApiServer: proxy on 127.0.0.1:" + start(Integer.parseInt(args[0])).port());
	}

	public int port()
	{
		return server.getAddress().getPort();
	}

	public void stop()
	{
		server.stop(0);
	}

	/** How many requests have come in since the start (a test waits until the app's requests settle). */
	public int requests()
	{
		return requests;
	}

	/** Back to the seed state. */
	public synchronized void reset()
	{
		try (InputStream in = ApiServer.class.getResourceAsStream("seed.json"))
		{
			state = new ApiState(new String(in.readAllBytes(), UTF_8));
		}
		catch (Exception e)
		{
			throw new RuntimeException(e);
		}
	}

	/** The last verify code made for that phone and purpose (type "1" register, "2" reset password), or null. */
	public synchronized String verifyCode(String phone, String type)
	{
		return state.codes.get(phone + "/" + type);
	}

	/** That account's current token stops working (resultCode "99"); auth.getToken from the same device gives a new one. */
	public synchronized void expireToken(String mobile)
	{
		state.account(mobile).token = null;
	}

	/** Logs that account in as another device and returns its token (null for a wrong password); the old token then gives "98". */
	public synchronized String loginFromOtherDevice(String mobile, String passwd)
	{
		ApiState.Account a = state.account(mobile);
		return a != null && a.passwd.equals(passwd) ? state.login(a, "other-device") : null;
	}

	public synchronized ApiState.Account account(String mobile)
	{
		return state.account(mobile);
	}

	/** Messages of a class (gradeId 0: the school's messages), deleted ones included (status "9"). */
	public synchronized List<ApiState.Msg> gradeMessages(int gradeId)
	{
		List<ApiState.Msg> l = new ArrayList<ApiState.Msg>();
		for (ApiState.Msg m : state.messages)
			if (m.gradeId.equals("" + gradeId))
				l.add(m);
		return l;
	}

	/** The next call of that API method fails (resultCode "0"), as on a fault of the server. */
	public synchronized void failNext(String method)
	{
		state.failNext.add(method);
	}

	/** The community articles (seed objects: id, typeId, title, ...) that the community methods read; change them under synchronized (server). */
	public synchronized JSONArray articles()
	{
		return state.seed.optJSONArray("articles");
	}

	/** Students of a class, deleted ones included (status "9"). */
	public synchronized List<ApiState.Student> students(int gradeId)
	{
		List<ApiState.Student> l = new ArrayList<ApiState.Student>();
		for (ApiState.Student s : state.students)
			if (s.gradeId.equals("" + gradeId))
				l.add(s);
		return l;
	}

	private void handle(HttpExchange ex) throws IOException
	{
		requests++;
		String path = ex.getRequestURI().getPath();
		byte[] body = ex.getRequestBody().readAllBytes(), out = null;
		String type = "application/json; charset=utf-8";
		synchronized (this)
		{
			if (path.startsWith("/files/"))
			{
				String name = path.substring(7);
				out = state.files.get(name);
				type = URLConnection.guessContentTypeFromName(name);
				if (out == null && state.seed.optJSONObject("images").has(name))
					out = png(state.seed.optJSONObject("images").optString(name));
			}
			else if (path.endsWith("/server.php"))
			{
				Map<String, String> form = new HashMap<String, String>();
				byte[][] file = new byte[1][];
				parse(ex.getRequestHeaders().getFirst("Content-Type"), body, form, file);
				out = state.call(form, file[0]).getBytes(UTF_8);
			}
		}
		if (out == null)
		{
			ex.sendResponseHeaders(404, -1);
			ex.close();
			return;
		}
		ex.getResponseHeaders().set("Content-Type", type != null ? type : "application/octet-stream");
		ex.sendResponseHeaders(200, out.length);
		ex.getResponseBody().write(out);
		ex.close();
	}

	/** Form fields of a url-encoded or multipart body; the multipart part with a filename is the upload. */
	static void parse(String contentType, byte[] body, Map<String, String> form, byte[][] file)
	{
		if (contentType != null && contentType.startsWith("multipart/"))
		{
			String boundary = "--" + contentType.replaceAll(".*boundary=\"?([^\";]*).*", "$1");
			for (String part : new String(body, ISO_8859_1).split(Pattern.quote(boundary)))
			{
				int h = part.indexOf("\r\n\r\n");
				if (h < 0)
					continue;
				String head = part.substring(0, h), data = part.substring(h + 4, part.length() - (part.endsWith("\r\n") ? 2 : 0));
				Matcher name = Pattern.compile("[; ]name=\"([^\"]*)\"").matcher(head);
				if (head.contains("filename="))
					file[0] = data.getBytes(ISO_8859_1);
				else if (name.find())
					form.put(name.group(1), new String(data.getBytes(ISO_8859_1), UTF_8));
			}
		}
		else
			for (String kv : new String(body, UTF_8).split("&"))
				if (!kv.isEmpty())
					form.put(URLDecoder.decode(kv.replaceAll("=.*", ""), UTF_8), URLDecoder.decode(kv.contains("=") ? kv.substring(kv.indexOf('=') + 1) : "", UTF_8));
	}

	/** A 48x48 PNG of one colour (hex RRGGBB). */
	static byte[] png(String hex) throws IOException
	{
		BufferedImage im = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
		for (int i = 0; i < 48 * 48; i++)
			im.setRGB(i % 48, i / 48, Integer.parseInt(hex, 16));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(im, "png", out);
		return out.toByteArray();
	}
}
