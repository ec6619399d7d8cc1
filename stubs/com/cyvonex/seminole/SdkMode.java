// Stand-in for the Seminole RTC SDK's work mode enum (media and signal, signal only, media only).
package com.cyvonex.seminole;

public enum SdkMode {
    SDK_MODE_UNKNOWNS, SDK_MODE_NORMAL, SDK_MODE_SIGNAL, SDK_MODE_MEDIA
}
