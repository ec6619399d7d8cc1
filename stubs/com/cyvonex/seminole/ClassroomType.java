// Stand-in for the Seminole RTC SDK's classroom entry type enum.
package com.cyvonex.seminole;

public enum ClassroomType {
    CLASSROOM_ALTAR, CLASSROOM_INVOKER, CLASSROOM_ALTAR_V2
}
