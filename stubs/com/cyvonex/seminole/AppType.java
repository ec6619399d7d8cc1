// Stand-in for the Seminole RTC SDK's app type enum.
package com.cyvonex.seminole;

public enum AppType {
    APP_TEACHER, APP_STUDENT, APP_PARENT
}
