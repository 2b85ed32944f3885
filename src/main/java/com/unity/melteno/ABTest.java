package com.unity.melteno;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The game's A/B group, read from the attribution's names: "ab<n>" names the test group and
 * "v<n>" the app version code the test was set up for, e.g. an adgroup "spring_ab2_v105".
 */
public class ABTest {
    /**
     * Case is ignored, and "ab" must open the name or follow a non-letter, so "spring_ab2" gives 2
     * while "tab3" gives nothing.
     */
    private static final Pattern AB_CODE = Pattern.compile("(?i)(?:^|[^a-z])ab(\\d+)");
    private static final Pattern BUILD_CODE = Pattern.compile("(?i)(?:^|[^a-z])v(\\d+)");

    public static int parseABCode(String[] names) {
        return parseFirst(AB_CODE, names);
    }

    public static int parseBuildCode(String[] names) {
        return parseFirst(BUILD_CODE, names);
    }

    public static void setABCode(int abCode, int buildCode) {
        UserPrefs.setLongForKey("ab_code", abCode);
        UserPrefs.setLongForKey("ab_build_code", buildCode);
    }

    /**
     * The first name that matches wins and null names are skipped. With no match at all the result
     * is 0.
     */
    private static int parseFirst(Pattern pattern, String[] names) {
        for (String name : names) {
            if (name != null) {
                Matcher matcher = pattern.matcher(name);
                if (matcher.find()) {
                    // A digit run too long for an int throws NumberFormatException here.
                    return Integer.parseInt(matcher.group(1));
                }
            }
        }
        return 0;
    }
}
