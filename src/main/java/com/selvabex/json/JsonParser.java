/*
 * Turns server response strings into the app's beans. Each method that takes a response string
 * goes through parse, which trims it and keeps only a JSON object or array; toObject and toArray
 * narrow that further. Malformed, empty or wrong-shaped text therefore gives false, a fallback
 * text, null or an empty list instead of a JSONException. List methods pass the array to readList
 * with one Reader per bean type, and nested lists reuse readList, so the same skipping rule holds
 * at every depth. Every field goes through optString, which turns missing or null fields into ""
 * and other types into their text.
 */
package com.selvabex.json;

import com.selvabex.beans.AdminNews;
import com.selvabex.beans.BoxLetter;
import com.selvabex.beans.ClassInfo;
import com.selvabex.beans.Comment;
import com.selvabex.beans.ContactGroup;
import com.selvabex.beans.ContactMember;
import com.selvabex.beans.Favorite;
import com.selvabex.beans.HomeWork;
import com.selvabex.beans.NewsComment;
import com.selvabex.beans.NewsMenu;
import com.selvabex.beans.ReceiveNotice;
import com.selvabex.beans.SchoolClass;
import com.selvabex.beans.SchoolGrade;
import com.selvabex.beans.SchoolNews;
import com.selvabex.beans.SendNotice;
import com.selvabex.beans.UserInfo;
import com.selvabex.ui.activity.classes.Dynamic;
import com.selvabex.ui.activity.classes.Rank;
import com.selvabex.ui.activity.classes.Star;
import com.selvabex.ui.activity.classes.Student;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 解析服务端返回的 JSON 字符串。
 * <p>
 * 状态应答为 {"success":true|false,"msg":"..."}；列表应答为 bean 对象组成的 JSON 数组，
 * 应答不是数组时（例如会话失效返回的状态对象）列表解析返回空列表。
 */
public class JsonParser {

	/**
	 * A missing success flag reads as false through optBoolean's default.
	 */
	private static final String SUCCESS = "success";
	private static final String MSG = "msg";
	/**
	 * getErrorCode returns this whenever the response has no non-empty msg, so callers always have
	 * text to show.
	 */
	private static final String DEFAULT_ERROR = "操作失败,请稍后重试";

	/**
	 * No instances are made; every member is static.
	 */
	private JsonParser() {
	}

	// ------------------------------------------------------------------ 状态与单值

	/**
	 * @return 应答是 JSON 对象且 "success" 为 true
	 */
	public static boolean isSuccess(String result) {
		JSONObject obj = toObject(result);
		// An array or non-JSON response counts as failure, because toObject gives null for
		// anything but an object.
		return obj != null && obj.optBoolean(SUCCESS, false);
	}

	/**
	 * @return 应答中的 "msg"（可直接提示给用户）；缺失或无法解析时为通用提示
	 */
	public static String getErrorCode(String result) {
		JSONObject obj = toObject(result);
		if (obj != null) {
			String msg = optString(obj, MSG);
			// An empty msg falls through to the default: {"success":false,"msg":""} and
			// {"msg":null} both give DEFAULT_ERROR, because optString maps null to "".
			if (msg.length() > 0) {
				return msg;
			}
		}
		return DEFAULT_ERROR;
	}

	/**
	 * @return isfav 应答中的收藏id，没有时为 ""
	 */
	public static String getFavId(String result) {
		JSONObject obj = toObject(result);
		// A non-object response, a missing id and a null id all give "", so callers cannot tell
		// these cases apart.
		return obj == null ? "" : optString(obj, "id");
	}

	/**
	 * @return 班级动态应答中用于发布动态的班级栏目id，没有时为 ""
	 */
	public static String getNewsClassId(String result) {
		JSONObject obj = toObject(result);
		// Reads the same response object that getDynamicList reads "list" from, so both can be
		// given the one string.
		return obj == null ? "" : optString(obj, "newsClassId");
	}

	/**
	 * 由登录应答的 "user" 构造用户，并记下登录时选择的用户类型。
	 *
	 * @return 用户；应答中没有 "user" 时为 null
	 */
	public static UserInfo initUserInfo(String json, String userType) {
		JSONObject obj = toObject(json);
		if (obj == null) {
			return null;
		}
		// A missing or non-object "user" ends parsing, so a status-only reply such as
		// {"success":false} gives null.
		JSONObject user = obj.optJSONObject("user");
		if (user == null) {
			return null;
		}
		// Missing admin flags default to false and missing class arrays give empty lists;
		// classInfoList and masterInfoList share the CLASS_INFO reader, so both hold ClassInfo
		// built the same way.
		UserInfo userInfo = new UserInfo(optString(user, "session_key"),
				optString(user, "id"), optString(user, "headPic"),
				optString(user, "username"), optString(user, "name"),
				user.optBoolean("hasRepairAdmin", false),
				user.optBoolean("hasNoticeAdmin", false),
				user.optBoolean("hasLeaveAdmin", false),
				user.optBoolean("hasPropertyAdmin", false),
				readList(user.optJSONArray("classInfoList"), CLASS_INFO),
				readList(user.optJSONArray("masterInfoList"), CLASS_INFO));
		userInfo.setUserType(userType);
		userInfo.setStatus(optString(user, "status"));
		// isBoss is 0 when the field is absent.
		userInfo.setIsBoss(user.optInt("isBoss", 0));
		return userInfo;
	}

	// ------------------------------------------------------------------ 新闻与栏目

	public static List<AdminNews> getAdminNewsList(String result) {
		return readList(toArray(result), ADMIN_NEWS);
	}

	/**
	 * 管理员可管理的学校新闻栏目（树形）。
	 */
	public static List<NewsMenu> getAdminNewsMenuList(String result) {
		return readList(toArray(result), NEWS_MENU);
	}

	/**
	 * 学校新闻栏目（树形）。
	 */
	public static List<NewsMenu> getNewsMenuList(String result) {
		// Parses exactly like getAdminNewsMenuList; the two differ only in which response they are
		// given.
		return readList(toArray(result), NEWS_MENU);
	}

	/**
	 * 把年级/班级转成管理员班级新闻的栏目列表：每个班级成为一个栏目，id 为班级id，名称为
	 * 年级名+班级名，子栏目为该班级的新闻栏目（没有子栏目时为末级栏目）。
	 *
	 * @param gradeList 可为 null
	 * @return 从不为 null
	 */
	public static List<NewsMenu> changeGradeToNewsMenu2(List<SchoolGrade> gradeList) {
		List<NewsMenu> list = new ArrayList<NewsMenu>();
		if (gradeList == null) {
			return list;
		}
		for (SchoolGrade grade : gradeList) {
			// Null grades and grades without a class list add no entries.
			if (grade == null || grade.getSchoolClassList() == null) {
				continue;
			}
			for (SchoolClass schoolClass : grade.getSchoolClassList()) {
				String gradename = schoolClass.getGradename();
				// The class's own gradename wins and an empty or null one falls back to the
				// grade's, so grade "G1" with class "C2" and an empty class gradename gives the
				// name "G1C2".
				if (gradename == null || gradename.length() == 0) {
					gradename = grade.getGradename() == null ? "" : grade.getGradename();
				}
				List<NewsMenu> columns = schoolClass.getNewsMenuList();
				// columns is dereferenced here, so each class must carry a non-null menu list.
				list.add(new NewsMenu(schoolClass.getClassid(),
						gradename + schoolClass.getClassname(),
						columns.isEmpty() ? "true" : "false", columns));
			}
		}
		return list;
	}

	public static List<SchoolNews> getSchoolNewsList(String result) {
		return readList(toArray(result), SCHOOL_NEWS);
	}

	public static List<NewsComment> getNewsCommentList(String result) {
		return readList(toArray(result), NEWS_COMMENT);
	}

	public static List<Comment> getCommentList(String result) {
		return readList(toArray(result), COMMENT);
	}

	public static List<Favorite> getFavoriteList(String result) {
		return readList(toArray(result), FAVORITE);
	}

	// ------------------------------------------------------------------ 信箱、通知、作业、通讯录

	public static List<BoxLetter> getBoxLetterList(String result) {
		return readList(toArray(result), BOX_LETTER);
	}

	public static List<ReceiveNotice> getReceiveNoticeList(String result) {
		return readList(toArray(result), RECEIVE_NOTICE);
	}

	public static List<SendNotice> getSendNoticeList(String result) {
		return readList(toArray(result), SEND_NOTICE);
	}

	public static List<HomeWork> getHomeWorkList(String result) {
		return readList(toArray(result), HOME_WORK);
	}

	/**
	 * @return 年级列表；应答不是 JSON 时为 null，是 JSON 但不是数组时为空列表
	 */
	public static List<SchoolGrade> getSchoolGradeList(String result) {
		// The raw parse result is kept so that non-JSON can be told apart from non-array JSON: ""
		// gives null, while "{}" gives an empty list.
		Object value = parse(result);
		if (value == null) {
			return null;
		}
		return readList(value instanceof JSONArray ? (JSONArray) value : null, SCHOOL_GRADE);
	}

	/**
	 * 通讯录分组（教师与学生通讯录同一格式）。
	 */
	public static List<ContactGroup> getTeacherContactsList(String result) {
		return readList(toArray(result), CONTACT_GROUP);
	}

	// ------------------------------------------------------------------ 班级圈

	/**
	 * 班级动态：应答为 {"newsClassId":"...","list":[...]}，也接受直接的数组。
	 */
	public static List<Dynamic> getDynamicList(String result) {
		Object value = parse(result);
		JSONArray array = null;
		// An object without a "list" array, or with a non-array "list", gives an empty list, as
		// does non-JSON text.
		if (value instanceof JSONObject) {
			array = ((JSONObject) value).optJSONArray("list");
		} else if (value instanceof JSONArray) {
			array = (JSONArray) value;
		}
		return readList(array, DYNAMIC);
	}

	/**
	 * @return 奖励排行，按星星数从多到少排好
	 */
	public static List<Rank> getRankList(String result) {
		List<Rank> list = readList(toArray(result), RANK);
		// The order comes from Rank's own compareTo. readList returns a new ArrayList, so it can
		// be sorted in place, and an empty result sorts without effect.
		Collections.sort(list);
		return list;
	}

	public static List<Star> getStarList(String result) {
		return readList(toArray(result), STAR);
	}

	public static List<Student> getStudentList(String result) {
		return readList(toArray(result), STUDENT);
	}

	// ------------------------------------------------------------------ 各 bean 的读取

	/**
	 * 由一个 JSON 对象读出一个 bean。
	 */
	private interface Reader<T> {
		/**
		 * readList only calls this with a non-null object.
		 */
		T read(JSONObject obj);
	}

	/**
	 * @param array 可为 null
	 * @return 数组中每个 JSON 对象读出的 bean（跳过不是对象的元素）；从不为 null
	 */
	private static <T> List<T> readList(JSONArray array, Reader<T> reader) {
		List<T> list = new ArrayList<T>();
		// A null array comes from toArray or optJSONArray when the response or field is absent or
		// is not an array.
		if (array == null) {
			return list;
		}
		for (int i = 0; i < array.length(); i++) {
			// optJSONObject gives null for elements that are not objects, so [{...},"x",null]
			// yields one bean; the kept elements stay in their order.
			JSONObject obj = array.optJSONObject(i);
			if (obj != null) {
				list.add(reader.read(obj));
			}
		}
		return list;
	}

	/**
	 * Readers refer to one another only inside read, which runs after class initialisation has set
	 * every field, so declaration order does not matter and NEWS_MENU can name itself.
	 */
	private static final Reader<AdminNews> ADMIN_NEWS = new Reader<AdminNews>() {
		@Override
		public AdminNews read(JSONObject obj) {
			return new AdminNews(optString(obj, "id"), optString(obj, "title"),
					optString(obj, "date"), optString(obj, "url"),
					optString(obj, "status"));
		}
	};

	private static final Reader<BoxLetter> BOX_LETTER = new Reader<BoxLetter>() {
		@Override
		public BoxLetter read(JSONObject obj) {
			return new BoxLetter(optString(obj, "id"), optString(obj, "words_content"),
					optString(obj, "reply_content"), optString(obj, "status"));
		}
	};

	private static final Reader<ClassInfo.ClassSiteMenu> CLASS_SITE_MENU = new Reader<ClassInfo.ClassSiteMenu>() {
		@Override
		public ClassInfo.ClassSiteMenu read(JSONObject obj) {
			return new ClassInfo.ClassSiteMenu(optString(obj, "menuid"),
					optString(obj, "menuname"));
		}
	};

	private static final Reader<ClassInfo> CLASS_INFO = new Reader<ClassInfo>() {
		@Override
		public ClassInfo read(JSONObject obj) {
			return new ClassInfo(optString(obj, "classid"), optString(obj, "classname"),
					optString(obj, "gradeid"), optString(obj, "gradename"),
					readList(obj.optJSONArray("classSiteMenuList"), CLASS_SITE_MENU));
		}
	};

	private static final Reader<Comment> COMMENT = new Reader<Comment>() {
		@Override
		public Comment read(JSONObject obj) {
			return new Comment(optString(obj, "id"), optString(obj, "newsId"),
					optString(obj, "url"), optString(obj, "title"),
					optString(obj, "date"), optString(obj, "comment_content"),
					optString(obj, "status"));
		}
	};

	private static final Reader<ContactMember> CONTACT_MEMBER = new Reader<ContactMember>() {
		@Override
		public ContactMember read(JSONObject obj) {
			return new ContactMember(optString(obj, "id"), optString(obj, "memberName"),
					optString(obj, "headPic"));
		}
	};

	private static final Reader<ContactGroup> CONTACT_GROUP = new Reader<ContactGroup>() {
		@Override
		public ContactGroup read(JSONObject obj) {
			return new ContactGroup(optString(obj, "groupName"),
					readList(obj.optJSONArray("memberList"), CONTACT_MEMBER));
		}
	};

	private static final Reader<Favorite> FAVORITE = new Reader<Favorite>() {
		@Override
		public Favorite read(JSONObject obj) {
			return new Favorite(optString(obj, "id"), optString(obj, "newsId"),
					optString(obj, "title"), optString(obj, "url"));
		}
	};

	private static final Reader<HomeWork> HOME_WORK = new Reader<HomeWork>() {
		@Override
		public HomeWork read(JSONObject obj) {
			List<String> pathList = new ArrayList<String>();
			JSONArray array = obj.optJSONArray("pathList");
			if (array != null) {
				for (int i = 0; i < array.length(); i++) {
					// Entries are read as text and empty ones are dropped, so ["a",""] keeps only
					// "a".
					String path = array.optString(i, "");
					if (path.length() > 0) {
						pathList.add(path);
					}
				}
			}
			return new HomeWork(optString(obj, "id"), optString(obj, "title"),
					optString(obj, "classname"), optString(obj, "realname"),
					optString(obj, "time"), optString(obj, "content"),
					optString(obj, "voice"), optString(obj, "issumbit"), pathList);
		}
	};

	private static final Reader<NewsComment> NEWS_COMMENT = new Reader<NewsComment>() {
		@Override
		public NewsComment read(JSONObject obj) {
			return new NewsComment(optString(obj, "name"), optString(obj, "date"),
					optString(obj, "content"));
		}
	};

	/**
	 * 递归读取栏目树。
	 */
	private static final Reader<NewsMenu> NEWS_MENU = new Reader<NewsMenu>() {
		@Override
		public NewsMenu read(JSONObject obj) {
			// Children are read first through this same reader; the recursion stops at items
			// without a newsMenuList array, which give an empty list.
			List<NewsMenu> children = readList(obj.optJSONArray("newsMenuList"), NEWS_MENU);
			return new NewsMenu(optString(obj, "programa_id"), optString(obj, "programa_name"),
					optString(obj, "islast"), children);
		}
	};

	private static final Reader<ReceiveNotice> RECEIVE_NOTICE = new Reader<ReceiveNotice>() {
		@Override
		public ReceiveNotice read(JSONObject obj) {
			return new ReceiveNotice(optString(obj, "id"), optString(obj, "title"),
					optString(obj, "content"), optString(obj, "date"),
					optString(obj, "url"), optString(obj, "state"));
		}
	};

	private static final Reader<SchoolGrade> SCHOOL_GRADE = new Reader<SchoolGrade>() {
		@Override
		public SchoolGrade read(JSONObject obj) {
			// Final so that the inner class reader below can use it as the fallback grade name.
			final String gradename = optString(obj, "gradename");
			List<SchoolClass> classList = readList(obj.optJSONArray("schoolClassList"),
					new Reader<SchoolClass>() {
						@Override
						public SchoolClass read(JSONObject schoolClass) {
							// A class's own gradename wins and an empty one takes the grade's, so
							// grade "G1" with class gradename "" gives "G1".
							String name = optString(schoolClass, "gradename");
							return new SchoolClass(optString(schoolClass, "classid"),
									optString(schoolClass, "classname"),
									name.length() > 0 ? name : gradename,
									readList(schoolClass.optJSONArray("newsMenuList"), NEWS_MENU));
						}
					});
			return new SchoolGrade(gradename, classList);
		}
	};

	private static final Reader<SchoolNews> SCHOOL_NEWS = new Reader<SchoolNews>() {
		@Override
		public SchoolNews read(JSONObject obj) {
			return new SchoolNews(optString(obj, "news_id"), optString(obj, "news_info_detailed"),
					optString(obj, "newslist_head"), optString(obj, "newslist_point"),
					optString(obj, "newslist_time"), optString(obj, "newslist_pic"));
		}
	};

	private static final Reader<SendNotice> SEND_NOTICE = new Reader<SendNotice>() {
		@Override
		public SendNotice read(JSONObject obj) {
			return new SendNotice(optString(obj, "id"), optString(obj, "title"),
					optString(obj, "sendDate"), optString(obj, "url"));
		}
	};

	private static final Reader<Dynamic.Picture> PICTURE = new Reader<Dynamic.Picture>() {
		@Override
		public Dynamic.Picture read(JSONObject obj) {
			return new Dynamic.Picture(optString(obj, "simplePhoto"),
					optString(obj, "detailPhoto"));
		}
	};

	private static final Reader<Dynamic> DYNAMIC = new Reader<Dynamic>() {
		@Override
		public Dynamic read(JSONObject obj) {
			List<Dynamic.Picture> pictureList = readList(obj.optJSONArray("pictureList"), PICTURE);

			// 一级评论：fisrtPos 为其下标，secondPos 为 -1；二级回复：fisrtPos 为所属一级评论下标，
			// secondPos 为其在 replybList 中的下标
			List<Dynamic.Replya> replyaList = new ArrayList<Dynamic.Replya>();
			JSONArray replies = obj.optJSONArray("replya");
			if (replies != null) {
				// first counts only the replies actually added, so skipped non-object entries
				// leave no gaps in the positions.
				int first = 0;
				for (int i = 0; i < replies.length(); i++) {
					JSONObject reply = replies.optJSONObject(i);
					if (reply == null) {
						continue;
					}
					List<Dynamic.Replya> secondList = new ArrayList<Dynamic.Replya>();
					JSONArray seconds = reply.optJSONArray("replybList");
					if (seconds != null) {
						int second = 0;
						for (int j = 0; j < seconds.length(); j++) {
							JSONObject secondReply = seconds.optJSONObject(j);
							if (secondReply != null) {
								secondList.add(readReplya(secondReply, first, second, null));
								// second likewise moves only on added replies: for replya
								// [A{replybList:[x,5,y]}, 7, B], x is (0,0), y is (0,1), A is
								// (0,-1) and B is (1,-1).
								second++;
							}
						}
					}
					// The first-level reply is built only after its full second-level list, and it
					// takes that list; second-level replies get null as their own list.
					replyaList.add(readReplya(reply, first, -1, secondList));
					first++;
				}
			}

			return new Dynamic(optString(obj, "name"), optString(obj, "dynamic_id"),
					optString(obj, "time"), optString(obj, "dynamic_content"),
					optString(obj, "headPic"), optString(obj, "ispraise"), pictureList,
					optString(obj, "praise"), replyaList, optString(obj, "student_id"),
					optString(obj, "tearcherid"), optString(obj, "url"));
		}
	};

	private static Dynamic.Replya readReplya(JSONObject obj, int fisrtPos, int secondPos,
			List<Dynamic.Replya> replybList) {
		// 没有回复对象（一级评论）时 toName 为 null
		String toName = optString(obj, "toName");
		// Because optString maps a missing key and JSON null to "", all three cases end up as null
		// here.
		return new Dynamic.Replya(toName.length() == 0 ? null : toName, fisrtPos, secondPos,
				optString(obj, "headPic"), optString(obj, "fromName"),
				optString(obj, "replyid"), optString(obj, "auth"),
				optString(obj, "reply_content"), optString(obj, "authid"), replybList,
				optString(obj, "student_id"), optString(obj, "tearcherid"),
				optString(obj, "time"));
	}

	private static final Reader<Rank> RANK = new Reader<Rank>() {
		@Override
		public Rank read(JSONObject obj) {
			return new Rank(optString(obj, "name"), optString(obj, "star"),
					optString(obj, "stuid"));
		}
	};

	private static final Reader<Star> STAR = new Reader<Star>() {
		@Override
		public Star read(JSONObject obj) {
			return new Star(optString(obj, "time"), optString(obj, "reason"),
					optString(obj, "star"));
		}
	};

	private static final Reader<Student> STUDENT = new Reader<Student>() {
		@Override
		public Student read(JSONObject obj) {
			return new Student(optString(obj, "id"), optString(obj, "name"));
		}
	};

	// ------------------------------------------------------------------ 工具

	/**
	 * @return 解析出的 JSONObject / JSONArray；空串或不是 JSON 时为 null
	 */
	private static Object parse(String result) {
		if (result == null) {
			return null;
		}
		// Surrounding whitespace is dropped so padded responses still parse; whitespace-only input
		// gives null.
		String text = result.trim();
		if (text.length() == 0) {
			return null;
		}
		try {
			// nextValue reads one JSON value; a bare number, quoted string or boolean parses but
			// is neither object nor array, so it falls through to null.
			Object value = new JSONTokener(text).nextValue();
			if (value instanceof JSONObject || value instanceof JSONArray) {
				return value;
			}
		} catch (JSONException e) {
			// Malformed JSON is absorbed here, so no caller ever sees a JSONException.
			return null;
		}
		return null;
	}

	private static JSONObject toObject(String result) {
		Object value = parse(result);
		return value instanceof JSONObject ? (JSONObject) value : null;
	}

	private static JSONArray toArray(String result) {
		Object value = parse(result);
		return value instanceof JSONArray ? (JSONArray) value : null;
	}

	/**
	 * 取字符串字段：缺失或为 null 时为 ""，数字等其他类型转成文字。
	 */
	private static String optString(JSONObject obj, String key) {
		// isNull is true both for a missing key and for JSON null, so {} and {"id":null} both give
		// "".
		if (obj.isNull(key)) {
			return "";
		}
		Object value = obj.opt(key);
		// Non-string values become their text form: {"id":12} gives "12" and {"ok":true} gives
		// "true".
		return value == null ? "" : String.valueOf(value);
	}
}
