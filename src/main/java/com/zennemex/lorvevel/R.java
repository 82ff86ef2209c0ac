package com.zennemex.lorvevel;

public final class R {
    private R() {}

    public static final class string {
        public static final int app_name = 2130903051;

        private string() {}
    }
}
