// Stand-in for the SecureKeys library (not served): the app keeps its server addresses behind it.
// getString(key) gives the setting of that name handed in by whoever runs the app, as a Java
// system property, so a run or test points api, api_splash and api_exit at a server it chooses.
package com.u.securekeys;

public class SecureEnvironment {

    public static String getString(String key) {
        return System.getProperty(key, "");
    }
}
