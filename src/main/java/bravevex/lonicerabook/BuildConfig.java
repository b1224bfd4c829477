package bravevex.lonicerabook;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
