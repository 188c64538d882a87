package com.dorrobex.shareactionmodule;

public final class R {
    public static final class string {
        private string() {
        }

        public static final int shareaction_open_with_other_app = 2131296261;
    }

    private R() {
    }
}
