/*
 * Static helpers for the library: a lookup from error code to message, resolution of a page URL to
 * a local entry built on HyBooster.convertToLocal, a file MD5 in hex, a comparison of dotted
 * versions that also allows letters, detection of the main process from /proc, and the flag that
 * names a zip as patch or full.
 */
package cn.com.cyvonex.libs.hybooster;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.math.BigInteger;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;

import org.apache.commons.lang3.StringUtils;

public class Utils {

    /**
     * Filled once in the static block; its keys are the negative error codes plus zero.
     */
    private static SparseArray<String> ERROR_INFO = new SparseArray<>();

    static {
        ERROR_INFO.put(Constants.ERROR_CODE_SUCCESS, Constants.ERROR_MESSAGE_SUCCESS);
        ERROR_INFO.put(Constants.ERROR_CODE_DOWNLOAD_ERROR, Constants.ERROR_MESSAGE_DOWNLOAD_ERROR);
        ERROR_INFO.put(Constants.ERROR_CODE_UNZIP_ERROR, Constants.ERROR_MESSAGE_UNZIP_ERROR);
        ERROR_INFO.put(Constants.ERROR_CODE_MD5CHECK_ERROR, Constants.ERROR_MESSAGE_MD5CHECK_ERROR);
        ERROR_INFO.put(Constants.ERROR_CODE_CONFIG_MISS_ERROR, Constants.ERROR_MESSAGE_CONFIG_MISS_ERROR);
        ERROR_INFO.put(Constants.ERROR_CODE_VERSION_LOW_ERROR, Constants.ERROR_MESSAGE_VERSION_LOW_ERROR);
        ERROR_INFO.put(Constants.ERROR_CODE_PATCH_ERROR, Constants.ERROR_MESSAGE_PATCH_ERROR);
        ERROR_INFO.put(Constants.ERROR_CODE_PARAMS_ERROR, Constants.ERROR_MESSAGE_PARAMS_ERROR);
    }

    public static boolean isHtml(String url) {
        // Any URL containing ".htm" passes, which also covers ".html" and URLs with a query after
        // it, e.g. "a.htm?x=1".
        return url.endsWith(".html") || url.endsWith(".htm") || url.contains(".html") || url.contains(".htm");
    }

    /**
     * Returns a local entry URL for a non-HTML page, or null when the URL is malformed, looks like
     * HTML, or the looked-up path does not resolve again through convertToLocal.
     */
    public static String convertToReal(String currentUrl) {

        String url = currentUrl;
        URL oldUrl = null;
        try {
            oldUrl = new URL(currentUrl);
            url = oldUrl.getProtocol() + "://" + oldUrl.getHost() + oldUrl.getPath();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        // 防止一些不规范的URL地址;
        if (!TextUtils.isEmpty(url)) {
            if (url.endsWith("/")) {
                url = url.substring(0, url.length() - 1);
            }
        }

        if (!isHtml(currentUrl) && oldUrl != null) {
            String result = HyBooster.convertToLocal(url);
            if (!TextUtils.isEmpty(result)) {
                String localUrl = url + "/" + result.replaceAll(Constants.FILE_SCHEME, "");
                if (currentUrl.contains("#")) {
                    String ref = oldUrl.getRef();
                    String query = oldUrl.getQuery();
                    result = localUrl + "#" + ref + (TextUtils.isEmpty(query) ? "" : "?" + query);
                    if (!TextUtils.isEmpty(HyBooster.convertToLocal(localUrl))) {
                        return result;
                    }
                } else {
                    String query = oldUrl.getQuery();
                    result = localUrl + (TextUtils.isEmpty(query) ? "" : "?" + query);
                    if (!TextUtils.isEmpty(HyBooster.convertToLocal(localUrl))) {
                        return result;
                    }
                }
            }
        }

        return null;
    }

    public static String getFileMD5(File file) {
        // Returns "" both for a path that is not a regular file and for any read or digest
        // failure.
        if (!file.isFile()) {
            return "";
        }
        MessageDigest digest;
        byte buffer[] = new byte[1024];
        int len;
        try (FileInputStream in = new FileInputStream(file)) {
            digest = MessageDigest.getInstance("MD5");
            while ((len = in.read(buffer, 0, 1024)) != -1) {
                digest.update(buffer, 0, len);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
        // Signum 1 keeps the value non-negative; leading zeros are kept, as in any md5 string.
        BigInteger bigInt = new BigInteger(1, digest.digest());
        // %032x pads to 32 hex digits, so a digest whose leading byte is zero still gives a
        // full-length string.
        return String.format("%032x", bigInt);
    }

    /**
     * @deprecated 尽量使用HyBooster.convertToLocal(url)
     */
    @Deprecated
    public static boolean laodFromLocalFile(String url) {

        // Non-HTML URLs are first resolved to a local entry URL, then stripped to protocol, host
        // and path before the lookup.
        if (!isHtml(url)) {
            url = convertToReal(url);
        }

        URL murl;
        try {
            murl = new URL(url);
            url = murl.getProtocol() + "://" + murl.getHost() + murl.getPath();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        String localPath = HyBooster.convertToLocal(url);
        if (!TextUtils.isEmpty(localPath)) {
            return true;
        }
        return false;
    }

    public static String getErrorMsg(int code) {
        // An unknown code yields the string "null", not a null reference.
        return ERROR_INFO.get(code, "null");
    }

    /**
     * firstVersion 低于 secondVersion 时返回 true，否则返回 false
     */
    public static boolean versionCompareLessthan(String firstVersion, String secondVersion) {
        // Empty input on either side counts as not lower.
        if (TextUtils.isEmpty(firstVersion) || TextUtils.isEmpty(secondVersion)) {
            return false;
        }

        int firstDotNum = StringUtils.countMatches(firstVersion, ".");
        int secondDotNum = StringUtils.countMatches(secondVersion, ".");

        // The shorter version is padded with ".0" segments so both arrays have the same length;
        // "1.2" vs "1.2.0" then compare equal and return false.
        if (firstDotNum != secondDotNum) {
            int differ = Math.abs(firstDotNum - secondDotNum);
            if (firstDotNum > secondDotNum) {
                StringBuilder builder = new StringBuilder(secondVersion);
                for (int i = 1; i <= differ; i++) {
                    builder.append(".0");
                }
                secondVersion = builder.toString();
            } else {
                StringBuilder builder = new StringBuilder(firstVersion);
                for (int i = 1; i <= differ; i++) {
                    builder.append(".0");
                }
                firstVersion = builder.toString();
            }
        }

        if (firstVersion == null || firstVersion.equals(secondVersion)) {
            return false;
        }

        String[] firstArray = StringUtils.split(firstVersion, ".");
        String[] secondArray = StringUtils.split(secondVersion, ".");

        for (int i = 0; i < firstArray.length; i++) {
            StringBuilder builder1 = new StringBuilder();
            StringBuilder builder2 = new StringBuilder();
            // Each letter becomes a two-digit number from 01 to 26 and digits stay as they are:
            // "2a" becomes "201" and "2b" becomes "202".
            for (int ch : firstArray[i].toCharArray()) {
                if (Character.isLetter((char) ch)) {
                    int letterIndex = Character.toLowerCase((char) ch) - 'a';
                    if ((letterIndex + 1) < 10) {
                        builder1.append("0" + (letterIndex + 1));
                    } else {
                        builder1.append(String.valueOf(letterIndex + 1));
                    }
                } else {
                    builder1.append(String.valueOf((char) ch));
                }
            }
            for (int ch : secondArray[i].toCharArray()) {
                if (Character.isLetter((char) ch)) {
                    int letterIndex = Character.toLowerCase((char) ch) - 'a';
                    if ((letterIndex + 1) < 10) {
                        builder2.append("0" + (letterIndex + 1));
                    } else {
                        builder2.append(String.valueOf(letterIndex + 1));
                    }
                } else {
                    builder2.append(String.valueOf((char) ch));
                }
            }

            // The leading "1" keeps leading zeros significant: "05" becomes 105 and "5" becomes
            // 15, so "05" ranks above "5". Example: "1.2" vs "1.2.1" reaches "10" vs "11", 10 <
            // 11, so the result is true.
            firstArray[i] = "1" + builder1;
            secondArray[i] = "1" + builder2;

            int firstValue = Integer.parseInt(firstArray[i]);
            int secondValue = Integer.parseInt(secondArray[i]);

            if (firstValue != secondValue) {
                return firstValue <= secondValue;
            }
        }
        return false;
    }

    public static boolean isMainProcess(Context context) {
        // A process whose name differs from the package name, such as one with a ":suffix", is not
        // the main process; a null name also gives false.
        return context.getApplicationContext().getPackageName().equals(getProcessName(android.os.Process.myPid()));
    }

    private static String getProcessName(int pid) {
        BufferedReader reader = null;
        try {
            // cmdline holds the NUL-separated arguments of the process; readLine stops only at a
            // newline, and trim removes the trailing NUL characters because they are below a
            // space.
            reader = new BufferedReader(new FileReader("/proc/" + pid + "/cmdline"));
            String processName = reader.readLine();
            if (!TextUtils.isEmpty(processName)) {
                processName = processName.trim();
            }
            return processName;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException exception) {
                exception.printStackTrace();
            }
        }
        return null;
    }

    public static String getZipFlag(boolean patch) {
        // Gives "PATCH" for a patch package and "FULL" otherwise.
        return patch ? "PATCH" : "FULL";
    }
}
