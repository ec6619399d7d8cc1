/*
 * Parcelable description of one package download, carried to DownloadService in an Intent extra:
 * module, file name, URL, target version, whether it is a patch, and expected MD5. Fields are
 * written and read in one fixed order, with isPatch wrapped in a one-element boolean array.
 */
package cn.com.cyvonex.libs.hybooster.filemanager;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public final class DownloadEntry implements Parcelable {
    static{
        // Loads the native library named "patch" when the class is first initialized, before any
        // entry is built or unparcelled.
        System.loadLibrary("patch");
    }
    public String moduleName;
    public String fileName;
    public String fileUrl;
    public String targetVersion;
    public boolean isPatch;
    public String md5;

    public DownloadEntry(String moduleName, String fileName, String fileUrl, String targetVersion, boolean isPatch, String md5) {
        this.moduleName = moduleName;
        this.fileName = fileName;
        this.fileUrl = fileUrl;
        this.targetVersion = targetVersion;
        this.isPatch = isPatch;
        this.md5 = md5;
    }

    /**
     * Must read fields in exactly the order writeToParcel writes them; reordering either side
     * shifts every later field.
     */
    public DownloadEntry(Parcel in) {
        moduleName = in.readString();
        fileName = in.readString();
        fileUrl = in.readString();
        targetVersion = in.readString();
        boolean[] booleans = new boolean[1];
        in.readBooleanArray(booleans);
        isPatch = booleans[0];
        md5 = in.readString();
    }

    public static final Creator<DownloadEntry> CREATOR = new Creator<DownloadEntry>() {
        @Override
        public DownloadEntry createFromParcel(Parcel in) {
            return new DownloadEntry(in);
        }

        @Override
        public DownloadEntry[] newArray(int size) {
            return new DownloadEntry[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(moduleName);
        parcel.writeString(fileName);
        parcel.writeString(fileUrl);
        parcel.writeString(targetVersion);
        parcel.writeBooleanArray(new boolean[]{isPatch});
        parcel.writeString(md5);
    }

    /**
     * Requires every string field to be non-empty, and null counts as empty; isPatch is not
     * checked. DownloadService tracks an entry failing this as a parameter error.
     */
    public boolean isValid() {
        return !TextUtils.isEmpty(moduleName) &&
                !TextUtils.isEmpty(fileName) &&
                !TextUtils.isEmpty(fileUrl) &&
                !TextUtils.isEmpty(targetVersion)&&
                !TextUtils.isEmpty(md5);
    }
}
