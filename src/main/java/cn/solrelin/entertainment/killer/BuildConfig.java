package cn.solrelin.entertainment.killer;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
