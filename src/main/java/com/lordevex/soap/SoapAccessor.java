/*
 * Calls WCF methods over SOAP 1.1. init stores a configuration, whose url the wcf.url system
 * property can replace, and a map from method name to ordered parameter element names parsed from
 * JSON. loadResult snapshots both under the lock, builds the envelope, POSTs it and returns the
 * text of the first element named after the method plus "Result". A non-200 status, or a reply
 * without that element, becomes an IOException carrying the fault text when one is found. Only the
 * configuration and map are read under the lock; the network exchange runs outside it, so calls
 * can overlap.
 */
package com.lordevex.soap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

// SOAP 1.1 访问器:把方法名和按顺序排列的参数打包成信封,POST给WCF服务,返回<方法名Result>的文本
public class SoapAccessor {

	/**
	 * 系统属性:设置后替换配置里的服务地址
	 */
	public static final String URL_PROPERTY = "wcf.url";

	/**
	 * SOAP 1.1 envelope namespace, bound to the prefix s in every request.
	 */
	private static final String ENVELOPE_NS = "http://schemas.xmlsoap.org/soap/envelope/";

	private static SoapAccessor instance;

	/**
	 * Null before init and after unInit; loadResult then throws IllegalStateException.
	 */
	private WcfConfiguration configuration;
	// 方法名 -> 参数元素名(按顺序),来自wcf.txt
	private Map<String, String[]> paramNames = new HashMap<String, String[]>();

	private SoapAccessor() {
	}

	/**
	 * Created lazily under the class lock, so concurrent first calls share one instance.
	 */
	public static synchronized SoapAccessor getInstance() {
		if (instance == null) {
			instance = new SoapAccessor();
		}
		return instance;
	}

	/**
	 * 清除配置,之后可用新的配置重新init
	 */
	public synchronized void unInit() {
		configuration = null;
		paramNames = new HashMap<String, String[]>();
	}

	public synchronized void init(WcfConfiguration config) {
		String url = config.url;
		String override = System.getProperty(URL_PROPERTY);
		// An empty property is ignored and the configured url kept.
		if (override != null && override.length() > 0) {
			url = override;
		}
		// The fields are final, so a new configuration is built to carry the chosen url.
		configuration = new WcfConfiguration(config.namespace, url,
				config.soapActionPrefix, config.timeoutMs, config.wcfInfoJson);
		// The names map is rebuilt on each init; methods missing from it get argN element names.
		paramNames = parseWcfInfo(config.wcfInfoJson);
	}

	/**
	 * 同步调用一个WCF方法,须在工作线程中调用
	 *
	 * @param params 参数,按服务端的参数顺序
	 * @param method 方法名
	 * @return 服务端返回的字符串
	 * @throws Exception 未初始化、网络异常、HTTP错误或SOAP Fault
	 */
	public String loadResult(Object[] params, String method) throws Exception {
		WcfConfiguration config;
		String[] names;
		// Both values are read together under the lock, so a concurrent init or unInit cannot pair
		// one configuration with another's names.
		synchronized (this) {
			config = configuration;
			names = paramNames.get(method);
		}
		if (config == null) {
			throw new IllegalStateException("SoapAccessor is not initialised");
		}

		// The body is UTF-8, matching the charset in Content-Type. Its byte length, not its
		// character count, sets the fixed length below.
		byte[] body = buildEnvelope(config.namespace, method, names, params).getBytes("UTF-8");

		HttpURLConnection conn = (HttpURLConnection) new URL(config.url).openConnection();
		try {
			conn.setConnectTimeout(config.timeoutMs);
			conn.setReadTimeout(config.timeoutMs);
			conn.setUseCaches(false);
			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
			// The action is the prefix with the method appended, in quotes: prefix "P/" and method
			// "M" give "\"P/M\"".
			conn.setRequestProperty("SOAPAction", "\"" + config.soapActionPrefix + method + "\"");
			// Must be set before getOutputStream; the exact Content-Length is sent and the body is
			// not buffered again.
			conn.setFixedLengthStreamingMode(body.length);
			OutputStream os = conn.getOutputStream();
			try {
				os.write(body);
				os.flush();
			} finally {
				os.close();
			}

			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				// getErrorStream can be null; readAll then returns an empty array and the fault
				// lookup is skipped.
				byte[] error = readAll(conn.getErrorStream());
				// findFault swallows parse errors, so an unreadable error body still yields the
				// plain HTTP code message.
				String fault = error.length > 0 ? findFault(error) : null;
				throw new IOException("HTTP " + code + " calling " + method
						+ (fault != null ? ": " + fault : ""));
			}
			byte[] reply = readAll(conn.getInputStream());
			return parseResult(reply, method);
		} finally {
			// Runs on every path, including the exceptions thrown above.
			conn.disconnect();
		}
	}

	private static String buildEnvelope(String namespace, String method, String[] names, Object[] params) {
		StringBuilder sb = new StringBuilder();
		sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		sb.append("<s:Envelope xmlns:s=\"").append(ENVELOPE_NS).append("\">");
		sb.append("<s:Body>");
		// Method and parameter names become element names as given; only the namespace and the
		// values pass through escape.
		sb.append('<').append(method).append(" xmlns=\"").append(escape(namespace)).append("\">");
		if (params != null) {
			for (int i = 0; i < params.length; i++) {
				// A missing, null or empty name falls back to argN by index. With names {"a"} and
				// three params, the elements are a, arg1 and arg2.
				String name = (names != null && i < names.length && names[i] != null && names[i].length() > 0)
						? names[i] : "arg" + i;
				Object value = params[i];
				// A null value becomes an empty element; any other value is written through
				// String.valueOf.
				if (value == null) {
					sb.append('<').append(name).append("/>");
				} else {
					sb.append('<').append(name).append('>');
					sb.append(escape(String.valueOf(value)));
					sb.append("</").append(name).append('>');
				}
			}
		}
		sb.append("</").append(method).append('>');
		sb.append("</s:Body>");
		sb.append("</s:Envelope>");
		return sb.toString();
	}

	private static String escape(String s) {
		StringBuilder sb = new StringBuilder(s.length() + 16);
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '&':
				sb.append("&amp;");
				break;
			case '<':
				sb.append("&lt;");
				break;
			case '>':
				sb.append("&gt;");
				break;
			case '"':
				sb.append("&quot;");
				break;
			// All five predefined XML entities are escaped, so the output is valid both as element
			// text and inside a double-quoted attribute.
			case '\'':
				sb.append("&apos;");
				break;
			case '\r':
				// 解析器会把裸\r规范化为\n,用字符引用保留
				sb.append("&#13;");
				break;
			default:
				sb.append(c);
			}
		}
		return sb.toString();
	}

	private static String parseResult(byte[] reply, String method) throws Exception {
		Document doc = parse(reply);
		// The search runs depth-first over the whole reply, matching local names only, so
		// namespace prefixes do not matter and the first match in document order wins.
		Element result = findElement(doc.getDocumentElement(), method + "Result");
		if (result == null) {
			// A Fault is looked for only when the result element is missing.
			String fault = faultString(doc);
			if (fault != null) {
				throw new IOException("SOAP fault calling " + method + ": " + fault);
			}
			throw new IOException("No " + method + "Result in the reply");
		}
		// getTextContent joins all descendant text; an empty result element gives "".
		return result.getTextContent();
	}

	private static String findFault(byte[] xml) {
		try {
			return faultString(parse(xml));
		} catch (Exception e) {
			return null;
		}
	}

	private static String faultString(Document doc) {
		Element fault = findElement(doc.getDocumentElement(), "Fault");
		if (fault == null) {
			return null;
		}
		Element faultString = findElement(fault, "faultstring");
		// Without a faultstring child, the whole Fault text is used.
		return faultString != null ? faultString.getTextContent() : fault.getTextContent();
	}

	private static Document parse(byte[] xml) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// Namespace awareness lets getLocalName return names without prefixes; localName still
		// copes when it does not.
		factory.setNamespaceAware(true);
		DocumentBuilder builder = factory.newDocumentBuilder();
		return builder.parse(new ByteArrayInputStream(xml));
	}

	// 深度优先按本地名查找元素
	private static Element findElement(Element root, String localName) {
		if (root == null) {
			return null;
		}
		// The root is tested before its children, giving pre-order search.
		if (localName.equals(localName(root))) {
			return root;
		}
		NodeList children = root.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node child = children.item(i);
			if (child.getNodeType() == Node.ELEMENT_NODE) {
				Element found = findElement((Element) child, localName);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static String localName(Element e) {
		String name = e.getLocalName();
		// When the DOM gives no local name, the prefix is stripped by hand: "s:Fault" becomes
		// "Fault".
		if (name == null) {
			name = e.getNodeName();
			int colon = name.indexOf(':');
			if (colon >= 0) {
				name = name.substring(colon + 1);
			}
		}
		return name;
	}

	private static byte[] readAll(InputStream is) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// A null stream yields an empty array instead of an error.
		if (is == null) {
			return out.toByteArray();
		}
		try {
			byte[] buf = new byte[8192];
			int n;
			while ((n = is.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
		} finally {
			// The stream is closed even when a read fails.
			is.close();
		}
		return out.toByteArray();
	}

	// wcf.txt: {"method":["name1","name2",...],...}
	private static Map<String, String[]> parseWcfInfo(String json) {
		Map<String, String[]> map = new HashMap<String, String[]>();
		// Null or blank JSON gives an empty map, so every parameter is sent as argN.
		if (json == null || json.trim().length() == 0) {
			return map;
		}
		try {
			JSONObject object = new JSONObject(json);
			Iterator<String> keys = object.keys();
			while (keys.hasNext()) {
				String method = keys.next();
				JSONArray array = object.optJSONArray(method);
				// Keys whose value is not an array are skipped.
				if (array == null) {
					continue;
				}
				String[] names = new String[array.length()];
				for (int i = 0; i < array.length(); i++) {
					// A missing entry stays null, and buildEnvelope then uses argN for that index.
					names[i] = array.optString(i, null);
				}
				map.put(method, names);
			}
		} catch (JSONException e) {
			// Malformed JSON fails in the JSONObject constructor, so the map comes back empty.
			e.printStackTrace();
		}
		return map;
	}

	/**
	 * WCF连接配置
	 */
	public static class WcfConfiguration {

		public final String namespace;
		public final String url;
		public final String soapActionPrefix;
		/**
		 * Applied separately as the connect timeout and as the timeout for each read.
		 */
		public final int timeoutMs;
		public final String wcfInfoJson;

		/**
		 * @param namespace        服务命名空间,如 http://tempuri.org/
		 * @param url              服务地址(.../Service1.svc)
		 * @param soapActionPrefix SOAPAction前缀,后接方法名
		 * @param timeoutMs        连接与读取超时(毫秒)
		 * @param wcfInfoJson      wcf.txt内容:每个方法的参数名
		 */
		public WcfConfiguration(String namespace, String url, String soapActionPrefix,
				int timeoutMs, String wcfInfoJson) {
			this.namespace = namespace;
			this.url = url;
			this.soapActionPrefix = soapActionPrefix;
			this.timeoutMs = timeoutMs;
			this.wcfInfoJson = wcfInfoJson;
		}
	}
}
