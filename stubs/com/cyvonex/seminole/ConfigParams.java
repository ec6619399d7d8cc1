// Stand-in for the Seminole RTC SDK's environment parameter keys; the code names none of them.
package com.cyvonex.seminole;

public enum ConfigParams {
}
