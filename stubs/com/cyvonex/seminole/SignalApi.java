// Stand-in for the Seminole RTC SDK's signalling handle; the code only passes it on.
package com.cyvonex.seminole;

public class SignalApi {
}
