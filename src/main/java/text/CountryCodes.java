package text;

import java.util.Locale;

public final class CountryCodes {
    public static String normalize(String code) {
        return code.toUpperCase(Locale.US);
    }
}
