package app.extractor;

public class UaConstants {

    /** A desktop Chrome user agent, for pages that answer desktop browsers with their full data. */
    public static final String userAgent =
            "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/124.0.0.0 Safari/537.36";
}
