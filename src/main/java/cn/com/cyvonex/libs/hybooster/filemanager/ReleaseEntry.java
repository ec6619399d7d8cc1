/*
 * Parcelable request to release a package bundled in the app's assets: module, file name, asset
 * path and target version, passed to ReleaseService in an Intent extra. The fields are
 * package-private and read directly by ReleaseService. They are parcelled as four strings in one
 * fixed order, which the Parcel constructor must mirror.
 */
package cn.com.cyvonex.libs.hybooster.filemanager;

import android.os.Parcel;
import android.os.Parcelable;

public final class ReleaseEntry implements Parcelable {
    public ReleaseEntry(String moduleName, String fileName, String filePath, String targetVersion) {
        this.moduleName = moduleName;
        this.fileName = fileName;
        this.filePath = filePath;
        this.targetVersion = targetVersion;
    }

    String moduleName;
    /**
     * ReleaseService never reads this field; it opens filePath instead.
     */
    String fileName;
    String filePath;
    String targetVersion;

    /**
     * Reads fields in the same order writeToParcel writes them; changing one side alone shifts
     * every later field.
     */
    protected ReleaseEntry(Parcel in) {
        moduleName = in.readString();
        fileName = in.readString();
        filePath = in.readString();
        targetVersion = in.readString();
    }

    public static final Creator<ReleaseEntry> CREATOR = new Creator<ReleaseEntry>() {
        @Override
        public ReleaseEntry createFromParcel(Parcel in) {
            return new ReleaseEntry(in);
        }

        @Override
        public ReleaseEntry[] newArray(int size) {
            return new ReleaseEntry[size];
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
        parcel.writeString(filePath);
        parcel.writeString(targetVersion);
    }
}
