package unnamed;

/** The named fonts under the name most screens use; they are BitmapFont's static fields. */
public final class FontSet extends BitmapFont {

    private FontSet() {
        // The constructor is private and nothing here calls it. The class exists so the static
        // fonts can be read under the FontSet name.
        super(0, 0, 0, -1);
    }

    /** Returns text with every occurrence of from replaced by to. */
    public static String replace(String text, String from, String to) {
        // Returning early on an empty from matters: indexOf("") matches at every position, so the
        // loop would never end.
        if (text == null || from == null || from.length() == 0) {
            return text;
        }
        StringBuffer out = new StringBuffer();
        int start = 0;
        int at;
        while ((at = text.indexOf(from, start)) >= 0) {
            out.append(text.substring(start, at)).append(to);
            // The search resumes after each match, so inserted text is never rescanned. For
            // example, replace("aaa", "aa", "a") gives "aa". A null to is appended as "null".
            start = at + from.length();
        }
        return out.append(text.substring(start)).toString();
    }
}
