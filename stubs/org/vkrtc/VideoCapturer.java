// Stand-in for the RTC SDK's video capturer type (a camera or file source device).
package org.vkrtc;

public interface VideoCapturer {
}
