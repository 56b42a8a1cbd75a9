package com.ixvanor.lootroute;

/**
 * 资源映射（固定值）
 */
public final class R {

    private R() {}

    public static final class mipmap {
        private mipmap() {}
        public static int ic_launcher = 0x7f0c0000;
        public static int ic_launcher_foreground = 0x7f0c0001;
        public static int ic_launcher_round = 0x7f0c0002;
    }

    public static final class color {
        private color() {}
        public static int ic_launcher_background = 0x7f050040;
    }

    public static final class string {
        private string() {}
        public static int game_services_project_id = 0x7f0d0035;
    }

    public static final class style {

        private style() {}

        public static int Theme_LootRoute = 0x7f0e010b;
    }
}
