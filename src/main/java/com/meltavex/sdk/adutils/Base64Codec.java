/*
 * Bridges web view callbacks to AdManager and provides standard Base64 encoding and decoding.
 * handleJsCallback casts the four fields of a JsCallbackArgs to their concrete types and forwards
 * them to the AdManager given to the constructor. Encoding packs each three input bytes into four
 * 6-bit values and maps them to the Base64 alphabet with '=' padding; decoding reverses the
 * mapping and unpacks each four characters into three bytes.
 */
package com.meltavex.sdk.adutils;

import android.webkit.WebView;

public class Base64Codec {
    AdManager bridge;

    // 将WebView中的JS回调转交给AdManager处理
    public void handleJsCallback(JsCallbackArgs args) {
        // Each cast throws ClassCastException if AdLayout.onWebMessage received an argument of
        // another type.
        bridge.handleWebMessage((String) args.message, (WebViewJsEvent) args.event, (WebView) args.webView, (WebAdType) args.adType);
    }

    private Base64Codec() {
    }

    public Base64Codec(Object caller) {
        // caller must be an AdManager, or this throws ClassCastException.
        this.bridge = (AdManager) caller;
    }

    public static String encodeBase64(String data) {
        // Uses the platform default charset; a null string throws NullPointerException, while the
        // byte[] overload returns null.
        byte[] bytes = data.getBytes();
        String encoded = null;
        if (bytes != null) {
            // Two extra zero bytes let the last, partial group read past the input; the output has
            // ceil(n/3)*4 characters, so 1 byte gives 4 and 4 bytes give 8.
            byte[] ch = new byte[(bytes.length + 2)];
            System.arraycopy(bytes, 0, ch, 0, bytes.length);
            byte[] charArray = new byte[((ch.length / 3) << 2)];
            int index = 0;
            int m = 0;
            while (index < bytes.length) {
                int next = m + 1;
                // Splits bytes index to index+2 into four 6-bit values; the masks drop the sign
                // bits that byte-to-int promotion adds.
                charArray[m] = (byte) ((ch[index] >>> 2) & 63);
                m = next + 1;
                charArray[next] = (byte) (((ch[index] << 4) & 63) | ((ch[index + 1] >>> 4) & 15));
                next = m + 1;
                charArray[m] = (byte) (((ch[index + 2] >>> 6) & 3) | ((ch[index + 1] << 2) & 63));
                charArray[next] = (byte) (ch[index + 2] & 63);
                index += 3;
                m = next + 1;
            }
            for (m = 0; m < charArray.length; m++) {
                // Maps 0–25 to 'A'–'Z', 26–51 to 'a'–'z', 52–61 to '0'–'9', 62 to '+' and 63 to
                // '/'.
                if (charArray[m] < 26) {
                    charArray[m] = (byte) (charArray[m] + 65);
                } else if (charArray[m] < 52) {
                    charArray[m] = (byte) ((charArray[m] + 97) - 26);
                } else if (charArray[m] < 62) {
                    charArray[m] = (byte) ((charArray[m] + 48) - 52);
                } else if (charArray[m] < 63) {
                    charArray[m] = 43;
                } else {
                    charArray[m] = 47;
                }
            }
            // Slots after n*4/3 become '=': 1 byte gives 4/3 = 1, so slots 2 and 3 are padded; 2
            // bytes pad slot 3 only; 3 bytes pad none.
            for (int end = charArray.length - 1; end > ((bytes.length << 2) / 3); end--) {
                charArray[end] = 61;
            }
            encoded = new String(charArray);
        }
        return encoded;
    }

    /**
     * Same steps as the String overload, but it takes raw bytes and returns null for null input.
     */
    public static String encodeBase64(byte[] data) {
        String encoded = null;
        if (data != null) {
            byte[] ch = new byte[(data.length + 2)];
            System.arraycopy(data, 0, ch, 0, data.length);
            byte[] charArray = new byte[((ch.length / 3) << 2)];
            int index = 0;
            int m = 0;
            while (index < data.length) {
                int next = m + 1;
                charArray[m] = (byte) ((ch[index] >>> 2) & 63);
                m = next + 1;
                charArray[next] = (byte) (((ch[index] << 4) & 63) | ((ch[index + 1] >>> 4) & 15));
                next = m + 1;
                charArray[m] = (byte) (((ch[index + 2] >>> 6) & 3) | ((ch[index + 1] << 2) & 63));
                charArray[next] = (byte) (ch[index + 2] & 63);
                index += 3;
                m = next + 1;
            }
            for (m = 0; m < charArray.length; m++) {
                if (charArray[m] < 26) {
                    charArray[m] = (byte) (charArray[m] + 65);
                } else if (charArray[m] < 52) {
                    charArray[m] = (byte) ((charArray[m] + 97) - 26);
                } else if (charArray[m] < 62) {
                    charArray[m] = (byte) ((charArray[m] + 48) - 52);
                } else if (charArray[m] < 63) {
                    charArray[m] = 43;
                } else {
                    charArray[m] = 47;
                }
            }
            for (int end = charArray.length - 1; end > ((data.length << 2) / 3); end--) {
                charArray[end] = 61;
            }
            encoded = new String(charArray);
        }
        return encoded;
    }

    public static byte[] decodeBase64(String data) {
        byte[] result = null;
        if (data != null) {
            int i;
            byte[] bytes = data.getBytes();
            // Counts back past trailing '=' so that i is the number of data characters; the input
            // must be non-empty, or the scan reads before index 0.
            for (i = bytes.length; bytes[i - 1] == 61; i--) {
            }
            // Output length is i minus one per four characters: "TWFu" gives 4-1 = 3 bytes, "TWE="
            // gives 3-1 = 2, and "TQ==" gives 2-1 = 1.
            result = new byte[(i - (bytes.length / 4))];
            for (i = 0; i < bytes.length; i++) {
                // Turns each character into its 6-bit value in place: '=' to 0, '/' to 63, '+' to
                // 62, digits plus 4 to 52–61, lower case minus 71 to 26–51, upper case minus 65 to
                // 0–25; any other byte is left as it is.
                if (bytes[i] == 61) {
                    bytes[i] = 0;
                } else if (bytes[i] == 47) {
                    bytes[i] = 63;
                } else if (bytes[i] == 43) {
                    bytes[i] = 62;
                } else if (bytes[i] < 48 || bytes[i] > 57) {
                    if (bytes[i] < 97 || bytes[i] > 122) {
                        if (bytes[i] >= 65 && bytes[i] <= 90) {
                            bytes[i] = (byte) (bytes[i] - 65);
                        }
                    } else {
                        bytes[i] = (byte) (bytes[i] - 71);
                    }
                } else {
                    bytes[i] = (byte) (bytes[i] + 4);
                }
            }
            int src = 0;
            int n = 0;
            // Unpacks whole four-character groups while at least three output bytes remain; a
            // 3-byte result runs the loop once and leaves n at 3.
            while (n < result.length - 2) {
                int next = n + 1;
                result[n] = (byte) (((bytes[src] << 2) & 255) | ((bytes[src + 1] >>> 4) & 3));
                n = next + 1;
                result[next] = (byte) (((bytes[src + 1] << 4) & 255) | ((bytes[src + 2] >>> 2) & 15));
                i = n + 1;
                result[n] = (byte) (((bytes[src + 2] << 6) & 255) | (bytes[src + 3] & 63));
                src += 4;
                n = i;
            }
            // The tail writes up to two bytes from the last group: for "TWE=" the loop is skipped
            // and both bytes come from here.
            if (n < result.length) {
                result[n] = (byte) (((bytes[src] << 2) & 255) | ((bytes[src + 1] >>> 4) & 3));
            }
            n++;
            if (n < result.length) {
                result[n] = (byte) (((bytes[src + 1] << 4) & 255) | ((bytes[src + 2] >>> 2) & 15));
            }
        }
        return result;
    }

    /**
     * Same decoding as the String overload, but it overwrites the caller's array with 6-bit
     * values, and null input throws NullPointerException.
     */
    public static byte[] decodeBase64(byte[] bytes) {
        int i;
        for (i = bytes.length; bytes[i - 1] == 61; i--) {
        }
        byte[] result = new byte[(i - (bytes.length / 4))];
        for (i = 0; i < bytes.length; i++) {
            if (bytes[i] == 61) {
                bytes[i] = 0;
            } else if (bytes[i] == 47) {
                bytes[i] = 63;
            } else if (bytes[i] == 43) {
                bytes[i] = 62;
            } else if (bytes[i] < 48 || bytes[i] > 57) {
                if (bytes[i] < 97 || bytes[i] > 122) {
                    if (bytes[i] >= 65 && bytes[i] <= 90) {
                        bytes[i] = (byte) (bytes[i] - 65);
                    }
                } else {
                    bytes[i] = (byte) (bytes[i] - 71);
                }
            } else {
                bytes[i] = (byte) (bytes[i] + 4);
            }
        }
        int src = 0;
        int n = 0;
        while (n < result.length - 2) {
            int next = n + 1;
            result[n] = (byte) (((bytes[src] << 2) & 255) | ((bytes[src + 1] >>> 4) & 3));
            n = next + 1;
            result[next] = (byte) (((bytes[src + 1] << 4) & 255) | ((bytes[src + 2] >>> 2) & 15));
            i = n + 1;
            result[n] = (byte) (((bytes[src + 2] << 6) & 255) | (bytes[src + 3] & 63));
            src += 4;
            n = i;
        }
        if (n < result.length) {
            result[n] = (byte) (((bytes[src] << 2) & 255) | ((bytes[src + 1] >>> 4) & 3));
        }
        n++;
        if (n < result.length) {
            result[n] = (byte) (((bytes[src + 1] << 4) & 255) | ((bytes[src + 2] >>> 2) & 15));
        }
        return result;
    }
}
