/*
 * String map of API parameters that renders itself either as a URL-encoded query string, which
 * request and requestWeb append, or as multipart text parts, which upload writes before the image
 * part.
 */
package org.pribenia.weibo.sina;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

public final class RequestParams extends HashMap<String, String> {    
    /**
     * Values go out unencoded, one part per key; no closing delimiter is added, so upload appends
     * the file part and the final boundary itself.
     */
    public final String toPostBody() {
            StringBuilder builder = new StringBuilder();
            for (String key : this.keySet()) {
                builder.append("----------7db15a14291cce\r\n");
                builder.append("Content-Disposition: form-data; name=\"" + key + "\"\r\n");
                builder.append("Content-Type: text/plain\r\n\r\n");
                builder.append(this.get(key) + "\r\n");
            }

            return builder.toString();
    }
    
    public final void putString(String key, Object value) {
        super.put(key, String.valueOf(value));
    }

    @Override
    public final String toString() {
        String result = "";
        for (String key : this.keySet()) {
            // Each pair ends with "&": {count=20} gives "count=20&", and the pair order follows
            // HashMap iteration, not insertion.
            result += encode(key) + "=" + encode(String.valueOf(this.get(key))) + "&";
        }
        return result;
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
