package app.helpers;

/**
 * Puts a fragment of HTML into a whole page that fits the screen's width.
 */
public abstract class HtmlWrapper {

    public static String wrap(String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">"
                + "<style>body{font-family:sans-serif;margin:8px;word-wrap:break-word;}img{max-width:100%;}</style>"
                + "</head><body>" + body + "</body></html>";
    }
}
