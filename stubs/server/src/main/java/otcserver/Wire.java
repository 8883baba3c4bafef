// Stand-in for the app's backend server: the wire encoding its requests and replies use, as the
// app's util/DesUtil (3DES-CBC, base64) and util/JsonUtils (MD5 signature) do it, and the parsing
// of its multipart uploads.
package otcserver;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class Wire {
    private static final byte[] KEY = "YOUR_24_BYTE_SECRET_KEY!".getBytes(StandardCharsets.US_ASCII);
    private static final byte[] IV = "12345678".getBytes(StandardCharsets.US_ASCII);
    private static final String SALT = "SIGN_SALT_PLACEHOLDER";

    /** One part of a multipart body: its file name (null for a plain field) and its bytes. */
    public static final class Part {
        public final String filename;
        public final byte[] data;

        Part(String filename, byte[] data) {
            this.filename = filename;
            this.data = data;
        }

        public String text() {
            return new String(data, StandardCharsets.UTF_8);
        }
    }

    private Wire() {
    }

    /** base64(3DES-CBC(utf8(text))), PKCS5 padding, which equals PKCS7 for 8-byte blocks. */
    public static String encrypt(String text) throws Exception {
        return Base64.getEncoder().encodeToString(cipher(Cipher.ENCRYPT_MODE).doFinal(text.getBytes(StandardCharsets.UTF_8)));
    }

    public static String decrypt(String base64) throws Exception {
        byte[] raw = Base64.getDecoder().decode(base64.replaceAll("\\s", ""));
        return new String(cipher(Cipher.DECRYPT_MODE).doFinal(raw), StandardCharsets.UTF_8);
    }

    private static Cipher cipher(int mode) throws Exception {
        Cipher c = Cipher.getInstance("DESede/CBC/PKCS5Padding");
        c.init(mode, new SecretKeySpec(KEY, "DESede"), new IvParameterSpec(IV));
        return c;
    }

    /** md5(values in key order + time + salt), over every parameter but time_stamp and signature. */
    public static String sign(Map<String, ?> params, long time) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, ?> e : new TreeMap<>(params).entrySet())
            if (!e.getKey().equals("time_stamp") && !e.getKey().equals("signature")) sb.append(e.getValue());
        sb.append(time).append(SALT);
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(sb.toString().getBytes(StandardCharsets.UTF_8)))
            hex.append(String.format("%02x", b & 0xff));
        return hex.toString();
    }

    /** The parts of a multipart/form-data body by field name. */
    static Map<String, Part> multipart(byte[] body, String contentType) {
        Map<String, Part> parts = new LinkedHashMap<>();
        Matcher m = Pattern.compile("boundary=\"?([^\";]+)").matcher(contentType);
        if (!m.find()) return parts;
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String p : all.split(Pattern.quote("--" + m.group(1)))) {
            int h = p.indexOf("\r\n\r\n");
            if (h < 0) continue;
            String head = p.substring(0, h);
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(head);
            Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
            if (!name.find()) continue;
            String data = p.substring(h + 4, p.endsWith("\r\n") ? p.length() - 2 : p.length());
            parts.put(name.group(1), new Part(file.find() ? file.group(1) : null, data.getBytes(StandardCharsets.ISO_8859_1)));
        }
        return parts;
    }
}
