/*
 * Holds the four text columns of one module row as package-visible fields.
 */
package cn.com.cyvonex.libs.hybooster.mapping;

/**
 * a row of module_entry
 */
final class ModuleEntry {
    /**
     * Same order as the constructor's parameters: name, version, base URL, base static URL.
     */
    static final String[] COLUMN_ALL = {"module_name", "module_version", "module_base_url", "module_base_static_url"};

    String moduleName;
    String moduleVersion;
    String moduleBaseUrl;
    String moduleBaseStaticUrl;

    ModuleEntry(String moduleName, String moduleVersion, String moduleBaseUrl, String moduleBaseStaticUrl) {
        this.moduleName = moduleName;
        this.moduleVersion = moduleVersion;
        this.moduleBaseUrl = moduleBaseUrl;
        this.moduleBaseStaticUrl = moduleBaseStaticUrl;
    }
}
