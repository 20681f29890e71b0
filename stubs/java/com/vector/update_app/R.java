// Stand-in for the update-app library's R class: its one string the app reads, taken from the app's own resources (stubs/res/values/update_app_strings.xml).
package com.vector.update_app;

public final class R {

    public static final class string {
        public static final int new_last_version = com.dorsavik.nuanweishi.R.string.new_last_version;
    }
}
