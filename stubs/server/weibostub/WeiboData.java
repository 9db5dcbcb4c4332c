// A stand-in for the Weibo servers: the data they keep, in memory, and the calls that the app's
// SinaWeiboAPI makes on it. Every user follows every other one, so the home timeline holds all
// statuses and each post raises the others' unread status count.
package weibostub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.ToLongFunction;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

final class WeiboData {
	static final class ApiError extends Exception {
		final int code;

		ApiError(int code, String error) {
			super(error);
			this.code = code;
		}
	}

	static final class User {
		final long id;
		final String name;
		final Map<String, Integer> unread = new HashMap<>();
		/** Favourites, newest first, with the time each was made. */
		final Map<Post, Date> favorites = new LinkedHashMap<>();

		User(long id, String name) {
			this.id = id;
			this.name = name;
		}
	}

	/** A status, or a comment when status is set. */
	static final class Post {
		final long id;
		final User user;
		final String text;
		final Date created = new Date();
		String pic;
		Post retweeted, repostOf, status, reply;
		boolean deleted;

		Post(long id, User user, String text) {
			this.id = id;
			this.user = user;
			this.text = text;
		}
	}

	private static final String PIC_HOST = "http://ww1.sinaimg.cn/";
	private static final Pattern MENTION = Pattern.compile("@([\\w\\u4e00-\\u9fa5-]+)");
	private static final Pattern WEB_LINK = Pattern.compile("(https?://[\\w./?=&%#:~+-]+)|@([\\w\\u4e00-\\u9fa5-]+)");
	private static final String[] FEATURE_LINKS = { null, null, null, "video", "music" };

	private final Map<String, User> users = new LinkedHashMap<>();
	private final Map<String, User> tokens = new HashMap<>();
	private final List<Post> statuses = new ArrayList<>();
	private final List<Post> comments = new ArrayList<>();
	private final Map<String, byte[]> pictures = new HashMap<>();
	private long nextId = 3000000000000001L;

	JsonObject signIn(String name) {
		// Any screen name signs in, and a user is made on first use with no password. Weibo, by
		// contrast, only issues tokens for existing accounts.
		User user = users.computeIfAbsent(name, n -> new User(1000000000L + users.size() + 1, n));
		String token = "2.00" + UUID.randomUUID().toString().replace("-", "");
		tokens.put(token, user);
		JsonObject o = new JsonObject();
		o.addProperty("access_token", token);
		// These expiry figures are fixed, and a token here never lapses, since only a new
		// WeiboData drops tokens. Weibo tokens do expire.
		o.addProperty("remind_in", "157679999");
		o.addProperty("expires_in", 157679999);
		o.addProperty("uid", String.valueOf(user.id));
		return o;
	}

	/** One call of the /2/ API, e.g. "statuses/update.json". */
	JsonElement call(String api, Map<String, String> p, byte[] pic) throws ApiError {
		User me = tokens.get(p.get("access_token"));
		if (me == null)
			throw new ApiError(21332, "invalid_access_token");
		switch (api) {
		case "statuses/home_timeline.json":
		case "statuses/public_timeline.json": {
			int feature = (int) number(p, "feature", 0);
			// The home and public timelines return the same list in this stub. On Weibo, the
			// public timeline is site-wide while the home timeline holds only followed users.
			return list("statuses", live(statuses, s -> feature(s, feature)), p, s -> status(s, me));
		}
		case "statuses/user_timeline.json": {
			User user = p.containsKey("uid") || p.containsKey("screen_name") ? user(p) : me;
			return list("statuses", live(statuses, s -> s.user == user), p, s -> status(s, me));
		}
		case "statuses/mentions.json":
			return list("statuses", live(statuses, s -> mentioned(s.text).contains(me)), p, s -> status(s, me));
		case "statuses/update.json":
			return status(post(me, required(p, "status"), null, null), me);
		case "statuses/upload.json": {
			if (pic == null)
				throw new ApiError(10016, "miss required parameter (pic)");
			return status(post(me, required(p, "status"), pic, null), me);
		}
		case "statuses/repost.json": {
			Post of = status(p);
			String text = p.getOrDefault("status", "");
			Post repost = post(me, text.isEmpty() ? "转发微博" : text, null, of);
			String isComment = p.getOrDefault("is_comment", "0");
			if (isComment.equals("1") || isComment.equals("3"))
				comment(me, of, text, null);
			if ((isComment.equals("2") || isComment.equals("3")) && of.retweeted != null)
				comment(me, of.retweeted, text, null);
			return status(repost, me);
		}
		case "statuses/destroy.json": {
			Post s = status(p);
			if (s.user != me)
				throw new ApiError(20112, "not your weibo");
			JsonObject o = status(s, me);
			s.deleted = true;
			return o;
		}
		case "statuses/repost_timeline.json": {
			Post of = status(p);
			return list("reposts", reposts(of), p, s -> status(s, me));
		}
		case "comments/show.json": {
			Post of = status(p);
			return list("comments", live(comments, c -> c.status == of), p, c -> comment(c, me));
		}
		case "comments/to_me.json":
			return list("comments", live(comments, c -> c.user != me && !c.status.deleted
					&& (c.status.user == me || c.reply != null && c.reply.user == me)), p, c -> comment(c, me));
		case "comments/create.json":
			return comment(comment(me, status(p), required(p, "comment"), null), me);
		case "comments/reply.json": {
			Post reply = find(comments, p, "cid");
			return comment(comment(me, status(p), required(p, "comment"), reply), me);
		}
		case "favorites.json":
			return list("favorites", new ArrayList<>(me.favorites.keySet()), p, s -> favorite(s, me));
		case "favorites/create.json": {
			Post s = status(p);
			if (me.favorites.containsKey(s))
				throw new ApiError(20704, "this weibo has been favorited");
			Map<Post, Date> newer = new LinkedHashMap<>();
			newer.put(s, new Date());
			newer.putAll(me.favorites);
			me.favorites.clear();
			me.favorites.putAll(newer);
			return favorite(s, me);
		}
		case "favorites/destroy.json": {
			Post s = find(statuses, p, "id");
			if (!me.favorites.containsKey(s))
				throw new ApiError(20705, "this weibo is not favorited");
			JsonObject o = favorite(s, me);
			me.favorites.remove(s);
			o.get("status").getAsJsonObject().addProperty("favorited", false);
			return o;
		}
		case "users/show.json":
			return user(user(p));
		case "remind/unread_count.json": {
			JsonObject o = new JsonObject();
			for (String type : new String[] { "status", "mention_status", "cmt", "mention_cmt" })
				o.addProperty(type, me.unread.getOrDefault(type, 0));
			return o;
		}
		case "remind/set_count.json": {
			me.unread.remove(required(p, "type"));
			JsonObject o = new JsonObject();
			o.addProperty("result", true);
			return o;
		}
		default:
			// Any other API path fails with 10020. Weibo calls this stub does not serve, such as
			// the friendships ones, end up here.
			throw new ApiError(10020, "request api not found");
		}
	}

	/**
	 * The m.weibo.cn feeds: containerid 102803 is the last hour's statuses, the others (the
	 * stand-in keeps no categories) all statuses, each ranked by reposts and comments.
	 */
	JsonObject webFeed(Map<String, String> p) {
		Date hourAgo = new Date(new Date().getTime() - 3600 * 1000);
		boolean hour = "102803".equals(p.get("containerid"));
		List<Post> hot = live(statuses, s -> !hour || s.created.after(hourAgo));
		hot.sort(Comparator.comparingInt((Post s) -> -(reposts(s).size() + commentCount(s))));
		JsonArray cards = new JsonArray();
		for (Post s : page(hot, p, s -> s.id)) {
			JsonObject mblog = status(s, null);
			mblog.addProperty("text", webText(s.text));
			JsonObject entry = new JsonObject();
			entry.add("mblog", mblog);
			JsonArray group = new JsonArray();
			group.add(entry);
			JsonObject card = new JsonObject();
			card.add("card_group", group);
			cards.add(card);
		}
		JsonObject o = new JsonObject();
		o.add("cards", cards);
		return o;
	}

	/** The widths the smaller sizes of a picture are scaled down to; large is the original. */
	private static final Map<String, Integer> WIDTHS = Map.of("thumbnail", 120, "small", 200,
			"bmiddle", 440, "large", Integer.MAX_VALUE);

	/**
	 * An uploaded picture at /thumbnail|small|bmiddle|large/PID, scaled down to that size's width
	 * (a GIF is served whole), or an avatar at /avatar/UID.png.
	 */
	byte[] picture(String path) {
		Matcher m = Pattern.compile("/(thumbnail|small|bmiddle|large)/(\\w+)\\.\\w+").matcher(path);
		if (m.matches())
			return scaled(pictures.get(m.group(2)), WIDTHS.get(m.group(1)));
		Matcher avatar = Pattern.compile("/avatar/(\\d+)\\.png").matcher(path);
		if (!avatar.matches() || users.values().stream().noneMatch(u -> String.valueOf(u.id).equals(avatar.group(1))))
			return null;
		BufferedImage image = new BufferedImage(50, 50, BufferedImage.TYPE_INT_RGB);
		// Avatars here are plain 50-by-50 squares whose hue is the user id modulo 12, in twelfths
		// of the colour wheel. Weibo, by contrast, serves the picture the user uploaded.
		int rgb = Color.HSBtoRGB(Long.parseLong(avatar.group(1)) % 12 / 12f, 0.5f, 0.8f);
		for (int y = 0; y < 50; y++)
			for (int x = 0; x < 50; x++)
				image.setRGB(x, y, rgb);
		return encode(image, "png");
	}

	private static byte[] scaled(byte[] pic, int width) {
		try {
			if (pic == null || (pic.length > 3 && pic[0] == 'G' && pic[1] == 'I' && pic[2] == 'F'))
				return pic;
			BufferedImage image = ImageIO.read(new ByteArrayInputStream(pic));
			if (image == null || image.getWidth() <= width)
				return pic;
			int height = Math.max(1, image.getHeight() * width / image.getWidth());
			BufferedImage small = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
			small.createGraphics().drawImage(image.getScaledInstance(width, height, Image.SCALE_SMOOTH), 0, 0, null);
			return encode(small, pic[0] == (byte) 0x89 ? "png" : "jpg");
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private static byte[] encode(BufferedImage image, String format) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(image, format, out);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return out.toByteArray();
	}

	static String required(Map<String, String> p, String name) throws ApiError {
		String value = p.get(name);
		if (value == null || value.isEmpty())
			throw new ApiError(10016, "miss required parameter (" + name + ")");
		return value;
	}

	private Post post(User me, String text, byte[] pic, Post of) {
		Post s = new Post(nextId++, me, text);
		if (pic != null) {
			boolean gif = pic.length > 3 && pic[0] == 'G' && pic[1] == 'I' && pic[2] == 'F';
			s.pic = "p" + s.id + (gif ? ".gif" : ".jpg");
			pictures.put("p" + s.id, pic);
		}
		if (of != null) {
			s.repostOf = of;
			s.retweeted = of.retweeted != null ? of.retweeted : of;
		}
		statuses.add(s);
		for (User u : users.values())
			if (u != me)
				raise(u, "status");
		for (User u : mentioned(text))
			if (u != me)
				raise(u, "mention_status");
		return s;
	}

	private Post comment(User me, Post of, String text, Post reply) {
		Post c = new Post(nextId++, me, text);
		c.status = of;
		c.reply = reply;
		comments.add(c);
		if (of.user != me)
			raise(of.user, "cmt");
		if (reply != null && reply.user != me && reply.user != of.user)
			raise(reply.user, "cmt");
		for (User u : mentioned(text))
			if (u != me)
				raise(u, "mention_cmt");
		return c;
	}

	private static void raise(User u, String type) {
		u.unread.merge(type, 1, Integer::sum);
	}

	private List<User> mentioned(String text) {
		List<User> found = new ArrayList<>();
		Matcher m = MENTION.matcher(text);
		while (m.find())
			if (users.containsKey(m.group(1)))
				found.add(users.get(m.group(1)));
		return found;
	}

	/** 0 all, 1 original, 2 with pictures, 3 with a video link, 4 with a music link. */
	private static boolean feature(Post s, int feature) {
		if (feature == 1)
			return s.retweeted == null;
		if (feature == 2)
			return s.pic != null;
		if (feature == 3 || feature == 4)
			return Pattern.compile("https?://\\S*" + FEATURE_LINKS[feature]).matcher(s.text).find();
		return true;
	}

	/** The undeleted posts that match, newest first. */
	private static List<Post> live(List<Post> posts, Predicate<Post> match) {
		List<Post> found = posts.stream().filter(s -> !s.deleted && match.test(s)).collect(Collectors.toList());
		Collections.reverse(found);
		return found;
	}

	private List<Post> reposts(Post of) {
		return live(statuses, s -> s.repostOf == of || s.retweeted == of);
	}

	private int commentCount(Post s) {
		return (int) comments.stream().filter(c -> c.status == s).count();
	}

	/** count (20), page (1), since_id (ids above it), max_id (ids up to it; 0 means none). */
	private static <T> List<T> page(List<T> items, Map<String, String> p, ToLongFunction<T> id) {
		long since = number(p, "since_id", 0), max = number(p, "max_id", 0);
		int count = (int) number(p, "count", 20), page = (int) Math.max(1, number(p, "page", 1));
		return items.stream().filter(t -> id.applyAsLong(t) > since && (max == 0 || id.applyAsLong(t) <= max))
				.skip((long) (page - 1) * count).limit(count).collect(Collectors.toList());
	}

	private static JsonObject list(String key, List<Post> items, Map<String, String> p,
			Function<Post, JsonObject> json) {
		JsonArray array = new JsonArray();
		for (Post item : page(items, p, s -> s.id))
			array.add(json.apply(item));
		JsonObject o = new JsonObject();
		o.add(key, array);
		o.addProperty("total_number", items.size());
		return o;
	}

	private static long number(Map<String, String> p, String name, long fallback) {
		String value = p.get(name);
		return value == null || value.isEmpty() ? fallback : Long.parseLong(value);
	}

	private Post status(Map<String, String> p) throws ApiError {
		Post s = find(statuses, p, "id");
		if (s.deleted)
			throw new ApiError(20101, "target weibo does not exist");
		return s;
	}

	private static Post find(List<Post> posts, Map<String, String> p, String name) throws ApiError {
		long id = Long.parseLong(required(p, name));
		for (Post s : posts)
			if (s.id == id)
				return s;
		throw new ApiError(20101, "target weibo does not exist");
	}

	private User user(Map<String, String> p) throws ApiError {
		for (User u : users.values())
			if (String.valueOf(u.id).equals(p.get("uid")) || u.name.equals(p.get("screen_name")))
				return u;
		if (!p.containsKey("uid") && !p.containsKey("screen_name"))
			throw new ApiError(10016, "miss required parameter (uid)");
		throw new ApiError(20003, "user does not exists");
	}

	private JsonObject user(User u) {
		JsonObject o = new JsonObject();
		o.addProperty("id", u.id);
		o.addProperty("idstr", String.valueOf(u.id));
		o.addProperty("screen_name", u.name);
		o.addProperty("name", u.name);
		o.addProperty("profile_image_url", PIC_HOST + "avatar/" + u.id + ".png");
		// Description and location are always empty here. Weibo returns what the user set in the
		// profile.
		o.addProperty("description", "");
		o.addProperty("location", "");
		o.addProperty("followers_count", users.size() - 1);
		o.addProperty("friends_count", users.size() - 1);
		o.addProperty("statuses_count", live(statuses, s -> s.user == u).size());
		return o;
	}

	private JsonObject head(Post s) {
		JsonObject o = new JsonObject();
		o.addProperty("id", s.id);
		o.addProperty("idstr", String.valueOf(s.id));
		o.addProperty("mid", s.id);
		o.addProperty("created_at",
				new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US).format(s.created));
		o.addProperty("text", s.deleted ? "此微博已被作者删除。" : s.text);
		if (!s.deleted) {
			// The source is always the same weibo.com link here, whatever client posted. Weibo
			// names the posting app.
			o.addProperty("source", "<a href=\"http://weibo.com/\" rel=\"nofollow\">微博 weibo.com</a>");
			o.add("user", user(s.user));
		}
		return o;
	}

	/** A status as seen by me (null: nobody signed in, as on the web feeds). */
	private JsonObject status(Post s, User me) {
		JsonObject o = head(s);
		if (s.deleted)
			return o;
		o.addProperty("favorited", me != null && me.favorites.containsKey(s));
		o.addProperty("truncated", false);
		o.addProperty("reposts_count", reposts(s).size());
		o.addProperty("comments_count", commentCount(s));
		// Always 0 in this stub, which keeps no likes. Weibo counts them.
		o.addProperty("attitudes_count", 0);
		if (s.pic != null) {
			o.addProperty("thumbnail_pic", PIC_HOST + "thumbnail/" + s.pic);
			o.addProperty("bmiddle_pic", PIC_HOST + "bmiddle/" + s.pic);
			o.addProperty("original_pic", PIC_HOST + "large/" + s.pic);
			JsonObject url = new JsonObject();
			url.addProperty("thumbnail_pic", PIC_HOST + "thumbnail/" + s.pic);
			// pic_urls only ever gets the one picture a post can hold here. Weibo lists every
			// picture of a status in it.
			JsonArray urls = new JsonArray();
			urls.add(url);
			o.add("pic_urls", urls);
		}
		if (s.retweeted != null)
			o.add("retweeted_status", status(s.retweeted, me));
		return o;
	}

	private JsonObject comment(Post c, User me) {
		JsonObject o = head(c);
		o.add("status", status(c.status, me));
		if (c.reply != null)
			o.add("reply_comment", head(c.reply));
		return o;
	}

	private JsonObject favorite(Post s, User me) {
		JsonObject o = new JsonObject();
		o.add("status", status(s, me));
		o.addProperty("favorited_time",
				new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US).format(me.favorites.get(s)));
		return o;
	}

	/** Links and mentions as the web feeds give them: HTML anchors. */
	private static String webText(String text) {
		StringBuffer sb = new StringBuffer();
		Matcher m = WEB_LINK.matcher(text);
		while (m.find())
			m.appendReplacement(sb, Matcher.quoteReplacement(m.group(1) != null
					? "<a data-url=\"" + m.group(1) + "\" href=\"" + m.group(1) + "\">网页链接</a>"
					: "<a href=\"/n/" + m.group(2) + "\">@" + m.group(2) + "</a>"));
		m.appendTail(sb);
		return sb.toString();
	}
}
