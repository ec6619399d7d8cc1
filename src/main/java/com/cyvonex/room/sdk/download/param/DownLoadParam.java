/*
 * Holds the settings for one download: source URL, target directory, file name, expected md5 and a
 * version string. Values are gathered on the nested Builder through chained setters and copied
 * into the public fields when build() runs. Any setter that was never called leaves its field
 * null, and the fields stay writable after construction.
 */
package com.cyvonex.room.sdk.download.param;

/**
 * Desc:下载参数
 */
public class DownLoadParam {

    /**
     * 下载资源地址
     */
    public String url;

    /**
     * 文件存储的目录(绝对路径)
     */
    public String parentAbsolutePath;

    /**
     * 文件存储的名字
     */
    public String fileName;

    /**
     * 文件的md5
     */
    public String md5;

    /**
     * 文件的版本，用于更新缓存
     */
    public String targetVersion;


    /**
     * Private, so Builder.build() is the only way to create an instance; it copies each builder
     * value one to one.
     */
    private DownLoadParam(Builder builder) {
        url = builder.url;
        parentAbsolutePath = builder.parentAbsolutePath;
        fileName = builder.fileName;
        md5 = builder.md5;
        targetVersion = builder.targetVersion;
    }


    public static Builder newBuilder() {
        return new Builder();
    }


    /**
     * Each setter returns the same Builder so calls can be chained; setting a value twice keeps
     * the last one.
     */
    public static final class Builder {

        private String url;
        private String parentAbsolutePath;
        private String fileName;
        private String md5;
        private String targetVersion;

        private Builder() {
        }

        /**
         * May be called more than once; each call makes a separate object from the builder's
         * current values.
         */
        public DownLoadParam build() {
            return new DownLoadParam(this);
        }

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder parentAbsolutePath(String parentAbsolutePath) {
            this.parentAbsolutePath = parentAbsolutePath;
            return this;
        }

        public Builder fileName(String fileName) {
            this.fileName = fileName;
            return this;
        }

        public Builder md5(String md5) {
            this.md5 = md5;
            return this;
        }

        public Builder targetVersion(String targetVersion) {
            this.targetVersion = targetVersion;
            return this;
        }
    }


}
