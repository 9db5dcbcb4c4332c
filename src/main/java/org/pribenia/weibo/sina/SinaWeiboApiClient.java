/*
 * Talks to the Sina Weibo HTTP APIs and turns their JSON replies into model objects. Subclasses
 * call request for OAuth API calls, upload for image posts, and requestWeb or webRequest for web
 * pages, then pass the returned text to the parse methods, which share one Gson instance. request
 * and upload take the access token from mAccessToken, install a TLS socket factory as the
 * process-wide default, and on a non-200 reply read the gzip error body and throw
 * SinaWeiboApiException carrying it.
 */
package org.pribenia.weibo.sina;

import android.webkit.CookieManager;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

public abstract class SinaWeiboApiClient {
	
	/**
	 * When action equals this full URL, request uses it as the URL as-is and reads a successful
	 * reply without gzip decoding.
	 */
	private static final String LOGIN_API = "https://api.weibo.com/oauth2/access_token";
	/**
	 * These reminder endpoints sit on another host, so request matches them by full URL and always
	 * puts token and params in the query string, whatever the method.
	 */
	private static final String UNREAD_COUNT_API = 
			"https://rm.api.weibo.com/2/remind/unread_count.json";
	private static final String CLEAR_COUNT_API = 
			"https://rm.api.weibo.com/2/remind/set_count.json";
	private static final String API_HOST = "https://api.weibo.com/2/";
	public static final String APP_KEY = "";
	
	private static final String WEIBO_COOKIE_URL = "http://weibo.cn";
	/**
	 * Prefix for requestWeb, which appends the action, a fixed d=2 and the encoded params.
	 */
	private static final String WEBAPI_BASE_URL = "http://m.weibo.cn/";
	
	/**
	 * Read on each request and upload; the no-argument constructor starts with a freshly
	 * constructed token.
	 */
	private SinaWeiboAccessToken mAccessToken;
	private Gson mGson;
	
	public SinaWeiboApiClient() {
		mGson = new Gson();
		mAccessToken = new SinaWeiboAccessToken();
	}
	
	public SinaWeiboApiClient(SinaWeiboAccessToken accessToken) {
		mGson = new Gson();
		mAccessToken = accessToken;
	}
	
	/**
	 * Returns the cookie string the WebView CookieManager holds for WEIBO_COOKIE_URL.
	 */
	private String getWeiboCookies() {
		CookieManager cookieManager = CookieManager.getInstance();
		return cookieManager.getCookie(WEIBO_COOKIE_URL);
	}
	
	/**
	 * Opens the image part of a multipart body: each delimiter line is "--" followed by the
	 * boundary declared in upload's Content-Type, so "--------7db15a14291cce" becomes
	 * "----------7db15a14291cce". The caller must follow it with the JPEG bytes, a CRLF and the
	 * closing delimiter.
	 */
	private String filePartHeader(String fieldName) {
		 StringBuilder builder = new StringBuilder();
		 builder.append("----------7db15a14291cce\r\n");
		 builder.append("Content-Disposition: form-data; " +
		 		"name=\"" + fieldName +"\"; " +
		 				"filename=\"@sd.jpg\"\r\n");
		 builder.append("Content-Type: image/jpeg\r\n\r\n");
		 
		 return builder.toString();
	}
	
	/**
	 * parse sina weibo access token
	 * @param jsonStr api return json string
	 */
	public SinaWeiboAccessToken parseAccessToken(String jsonStr) {
		return mGson.fromJson(jsonStr, SinaWeiboAccessToken.class);
	}
	
	/**
	 * parse comment info for a weibo
	 * @param jsonStr
	 */
	public List<SinaWeibo> parseComment(String jsonStr) {
		// Reads the "comments" array from the reply object; if that key is absent Gson receives a
		// null element and the method returns null.
		JsonParser parser = new JsonParser();
		JsonObject jsonObj = parser.parse(jsonStr).getAsJsonObject();
		
		JsonElement jsonArray = jsonObj.get("comments");
		
		// A TypeToken subclass is needed because List<SinaWeibo> loses its element type to erasure
		// at runtime.
		Type listType = new CommentListTypeToken().getType();
		List<SinaWeibo> weibos = mGson.fromJson(jsonArray, listType);
		
		return weibos;
	}
	
	/**
	 * parse fav info for current login user
	 * @param jsonStr
	 */
	public List<SinaWeibo> parseFav(String jsonStr) {
		JsonParser parser = new JsonParser();
		JsonObject jsonObj = parser.parse(jsonStr).getAsJsonObject();
		
		JsonElement jsonArray = jsonObj.get("favorites");
		Type listType = new FavoritesTypeToken().getType();
		List<SinaWeiboFav> weiboFavs = mGson.fromJson(jsonArray, listType);
		List<SinaWeibo> weibos = new ArrayList<SinaWeibo>();
		// Each favorite wraps a post; favorites without one are dropped, so the result can be
		// shorter than the favorites array.
		for (SinaWeiboFav fav : weiboFavs) {
			if (fav.getStatus() != null) 
				weibos.add(fav.getStatus());
		}
		
		return weibos;
	}
	
	/**
	 * parse comment and repost info for a weibo
	 * @param jsonStr
	 */
	public SinaWeiboComments parseFullComment(String jsonStr) {
		// Maps the whole reply object, comments and reposts together, onto SinaWeiboComments.
		return mGson.fromJson(jsonStr, SinaWeiboComments.class);
	}
	
	/**
	 * parse hot weibo
	 * @param jsonStr
	 */
	public List<SinaWeibo> parseHot(String jsonStr) {
		// Unlike the other list parsers, the hot reply is a bare top-level JSON array.
		Type listType = new HotListTypeToken().getType();
		return mGson.fromJson(jsonStr, listType);
	}
	
	/**
	 * parse repost info for a weibo
	 * @param jsonStr
	 */
	public List<SinaWeibo> parseRepost(String jsonStr) {
		JsonParser parser = new JsonParser();
		JsonObject jsonObj = parser.parse(jsonStr).getAsJsonObject();
		
		JsonElement jsonArray = jsonObj.get("reposts");
		
		Type listType = new RepostListTypeToken().getType();
		List<SinaWeibo> weibos = mGson.fromJson(jsonArray, listType);
		
		return weibos;
	}
	
	/**
	 * parse Weibo
	 * @param weiboJsonStr
	 */
	public List<SinaWeibo> parseSinaWeibo(String weiboJsonStr) {
		JsonParser parser = new JsonParser();
		JsonObject jsonObj = parser.parse(weiboJsonStr).getAsJsonObject();
		
		// Timeline replies keep their posts under "statuses"; a missing key yields null.
		JsonElement jsonArray = jsonObj.get("statuses");
		
		Type listType = new StatusListTypeToken().getType();
		List<SinaWeibo> weibos = mGson.fromJson(jsonArray, listType);
		
		return weibos;
	}
	
	/**
	 * parse weibo from web api
	 * @param weiboJsonStr
	 */
	public List<SinaWeibo> parseSinaWeiboFromWebApi(String weiboJsonStr) {
		// Web API replies hold posts inside cards rather than in a flat array.
		List<SinaWeibo> weibos = new ArrayList<SinaWeibo>();
		JsonParser parser = new JsonParser();
		JsonObject jsonObj = parser.parse(weiboJsonStr).getAsJsonObject();
		
		JsonArray jsonArray = jsonObj.get("cards").getAsJsonArray();
		for (JsonElement obj : jsonArray) {
			// Gson's getAsJsonArray returns null for a card without card_group, so such cards are
			// skipped; from a group only its first element's mblog is read.
			if (obj.getAsJsonObject().getAsJsonArray("card_group") != null) {
				JsonElement subObj = obj.getAsJsonObject()
						.getAsJsonArray("card_group").get(0).getAsJsonObject()
						.get("mblog");
				// A group entry without mblog gives a null element, for which Gson returns null,
				// so nothing is added.
				SinaWeibo weibo = mGson.fromJson(subObj, SinaWeibo.class);
				if (weibo != null) {
					// Web post text carries HTML; processWebTag reduces it to plain text with link
					// targets kept.
					weibo.setText(processWebTag(weibo.getText()));
					weibos.add(weibo);
				}
			}
		}

		return weibos;
	}
	
	/**
	 * parse unread count api return json string
	 * @param jsonUnreadCount
	 */
	public UnreadCount parseUnreadCount(String jsonUnreadCount) {
		return mGson.fromJson(jsonUnreadCount, UnreadCount.class);
	}
	
	/**
	 * parse sina weibo user json string
	 * @param jsonUserStr
	 */
	public SinaWeiboUser parseUser(String jsonUserStr) {
		return mGson.fromJson(jsonUserStr, SinaWeiboUser.class);
	}
	
	/**
	 * process tag in web weibo
	 * @param text weibo text
	 * @return processed text
	 */
	public String processWebTag(String text) {
		StringBuffer sb = new StringBuffer();
		// Reluctant matching stops each anchor at its first "a>", so <a data-url="U"
		// href="V">link</a> hi becomes U hi.
		Pattern p = Pattern.compile("<a data-url=\"(.+?)\".+?a>");
		Matcher m = p.matcher(text);
		while (m.find()) {
			// quoteReplacement keeps a "$" or "\" in the URL from being read as a group reference
			// by appendReplacement.
			m.appendReplacement(sb, Matcher.quoteReplacement(m.group(1)));
		}
		m.appendTail(sb);
		if (sb.length() != 0) 
			text = sb.toString();
		// Then every other tag is stripped; the reluctant "<.+?>" ends at the first ">", so text
		// between tags survives: <b>x</b> becomes x.
		text = text.replaceAll("<.+?>", "");
		return text;
	}
	
	/**
	 * request weibo api
	 * @param action
	 * @param method
	 * @param params
	 */
	protected String request(final String action,
            final String method, final RequestParams params) {
        try {
            String sslProtocol = "TLS";
            // Default URL, used for POST, where token and params travel in the body instead.
            String url = API_HOST + action;
            StringBuilder response = new StringBuilder();
            
            try {
                // GET example: action "a.json" with params {count=20} gives API_HOST +
                // "a.json?access_token=T&count=20&", T being the stored token.
                if (method.equals("GET")) {
                    url = API_HOST + action + "?access_token=" + mAccessToken.getAccess_token() + "&" + params.toString();
                }
                            
                // These overrides run after the GET branch so that a full-URL action replaces the
                // URL built there.
                if (action.equals(LOGIN_API)) 
                    url = action;
                
                if (action.equals(UNREAD_COUNT_API) || action.equals(CLEAR_COUNT_API))
                    url = action + "?access_token=" + mAccessToken.getAccess_token() + "&" + params.toString();
                
                // use the platform's default certificate checks
                SSLContext sslContext = SSLContext.getInstance(sslProtocol);
                sslContext.init(null, null, null);
                // Being the process-wide default, this factory also applies to HttpsURLConnections
                // opened elsewhere after this call.
                HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
                URL api = new URL(url);
                
                HttpsURLConnection connection = (HttpsURLConnection)api.openConnection();
                // Connect timeout 8 s and read timeout 15 s; upload sets neither.
                connection.setConnectTimeout(8000);
                connection.setReadTimeout(15000);
                // Gzip is requested because every reply except a successful login is read through
                // GZIPInputStream.
                connection.setRequestProperty("Accept-Encoding", "gzip,deflate,sdch");
                
                // Any method other than POST sends no body, and without setRequestMethod the
                // connection stays GET.
                if (method.equals("POST")) {
                    connection.setRequestMethod(method);
                    connection.setDoOutput(true);
                    BufferedWriter output = new BufferedWriter(
                            new OutputStreamWriter(connection.getOutputStream()));
                    // Form-encoded body with the token first, then params, e.g.
                    // access_token=T&count=20&.
                    output.write("access_token=" + mAccessToken.getAccess_token() + "&" + params.toString());
                    output.flush();
                    output.close();
                }
                
                boolean isError = false;
                BufferedReader input = null;
                // getResponseCode sends the request and waits for the status; only 200 counts as
                // success.
                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    if (!action.equals(LOGIN_API)) {
                        input = new BufferedReader(
                                new InputStreamReader(
                                        new GZIPInputStream(connection.getInputStream())));
                    } else 
                        input = new BufferedReader(
                                new InputStreamReader(connection.getInputStream()));
                } else {
                    // Error bodies are read too, gzip-decoded, so their text can go into the
                    // exception below.
                    isError = true;
                    input = new BufferedReader(
                            new InputStreamReader(
                                    new GZIPInputStream(connection.getErrorStream())));
                }
                
                String line;
                // Lines are joined without separators, which leaves JSON intact.
                while ((line = input.readLine()) != null) {
                    response.append(line);
                }
                input.close();

                // an error occured throw an exception
                if (isError)
                    throw new SinaWeiboApiException(response.toString());
                
            } catch (MalformedURLException e) {
                // These three are only logged, so request then returns whatever was read, usually
                // an empty string.
                e.printStackTrace();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (KeyManagementException e) {
                e.printStackTrace();
            }
            return response.toString();
        } catch (Throwable t) {
            // rethrow I/O and api errors without declaring them
            throw SinaWeiboApiClient.<RuntimeException>sneakyThrow(t);
        }
    }
	
	/**
	 * request weibo web
	 * @param action
	 * @param method
	 * @param params
	 * @throws IOException
	 */
	protected String requestWeb(String action, String method, 
			RequestParams params) throws IOException {
		StringBuilder builder = new StringBuilder();
		// The URL is WEBAPI_BASE_URL + action + "?d=2&" + encoded params, e.g. action "a" and
		// {page=1} end in a?d=2&page=1&.
		String url = WEBAPI_BASE_URL + action + "?d=2&" + params.toString();
		HttpURLConnection connection = (HttpURLConnection)new 
				URL(url).openConnection();
		connection.setRequestMethod(method);
		connection.setRequestProperty("Accept-Encoding", "gzip,deflate,sdch");
		// On an HTTP error status getInputStream throws IOException, which propagates to the
		// caller; a success body is assumed gzip-compressed.
		InputStream inputStream = connection.getInputStream();
		BufferedReader reader = new BufferedReader(
				new InputStreamReader(new GZIPInputStream(inputStream)));
		String line = null;
		while ((line = reader.readLine()) != null) {
			builder.append(line);
		}
		// Closing the raw stream, then disconnecting, releases the connection; the reader wrapping
		// it is not used further.
		inputStream.close();
		connection.disconnect();
		return builder.toString();
	}
	
	/**
     * upload file api
     * @param action
     * @param params
     * @param image
     * @throws IOException
     * @throws SinaWeiboApiException
     */
    protected String upload(final String action, 
            final RequestParams params, final byte[] image) throws IOException,
            SinaWeiboApiException {
        
        final String sslProtocol = "TLS";
        String url = API_HOST + action;
        StringBuilder response = new StringBuilder();
        
        try {
            SSLContext sslContext = SSLContext.getInstance(sslProtocol);
            sslContext.init(null, null, null);
            HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
            URL api = new URL(url);
            
            HttpsURLConnection connection = (HttpsURLConnection)api.openConnection();
            connection.setRequestProperty("Accept-Encoding", "gzip,deflate,sdch");
            // The declared boundary; each delimiter line in the body prefixes it with "--".
            connection.setRequestProperty("Content-Type", 
                    "multipart/form-data; boundary=--------7db15a14291cce");
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            
            BufferedOutputStream output = new BufferedOutputStream(connection.getOutputStream());
            // This writes access_token into the caller's params map, so the token stays in that
            // map after the call.
            params.put("access_token", mAccessToken.getAccess_token());
            // Body order: one text part per param, the image part header, raw image bytes, a CRLF,
            // then the closing delimiter with its trailing "--".
            output.write(params.toPostBody().getBytes());
            output.write(filePartHeader("pic").getBytes());
            output.write(image);
            output.write("\r\n".getBytes());
            output.write("----------7db15a14291cce--\r\n".getBytes());
            output.flush();
            output.close();
            
            // Reading the status sends the body and waits; success and error replies are both
            // gzip-decoded.
            int responseCode = connection.getResponseCode();
            boolean isError = false;
            BufferedReader input = null;
            
            if (responseCode == HttpURLConnection.HTTP_OK) {
                input = new BufferedReader(
                        new InputStreamReader(
                                new GZIPInputStream(connection.getInputStream())));
            } else {
                isError = true;
                input = new BufferedReader(
                        new InputStreamReader(
                                new GZIPInputStream(connection.getErrorStream())));
            }
            
            String line;
            while ((line = input.readLine()) != null) {
                response.append(line);
            }
            input.close();
            
            // an error occured, throw an exception
            if (isError) {
                throw new SinaWeiboApiException(response.toString());
            }
            
        } catch (MalformedURLException e) {
            // Logged only; the method then returns whatever response text was collected, possibly
            // empty.
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        }
        
        return response.toString();
    }
	
	protected String webRequest(String url) throws IOException {
		// Plain GET of an arbitrary URL with the same timeouts as request; the body is read as
		// UTF-8 without gzip decoding.
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(8000);
		connection.setReadTimeout(15000);
		BufferedReader reader = new BufferedReader(
				new InputStreamReader(connection.getInputStream(), "utf-8"));
		StringBuilder builder = new StringBuilder();
		String line = null;
		while ((line = reader.readLine()) != null) {
			// Unlike the other readers this keeps line breaks, restoring a "\n" after each line.
			line += "\n";
			builder.append(line);
		}
		reader.close();
		return builder.toString();
	}

	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
