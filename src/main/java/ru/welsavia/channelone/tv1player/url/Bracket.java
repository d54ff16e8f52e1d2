/*
 * Ad URL macros in square brackets; each constant keeps its literal key for getBracketKey.
 */
package ru.welsavia.channelone.tv1player.url;

/**
 * VAST-style macros of the form [NAME] in ad URLs. UNKNOWN_BRACKET is a regular expression that
 * matches any macro left after substitution.
 */
public enum Bracket {
    TIMESTAMP("[TIMESTAMP]"),
    CACHEBUSTING("[CACHEBUSTING]"),
    MEDIAPLAYHEAD("[MEDIAPLAYHEAD]"),
    USER_OS_NAME("[USER_OS_NAME]"),
    USER_OS_VER_MAJOR("[USER_OS_VER_MAJOR]"),
    USER_OS_VER_MINOR("[USER_OS_VER_MINOR]"),
    DEVICE_VENDOR("[DEVICE_VENDOR]"),
    DEVICE_MODEL("[DEVICE_MODEL]"),
    IFA("[IFA]"),
    IFATYPE("[IFATYPE]"),
    PAGEURL("[PAGEURL]"),
    APPBUNDLE("[APPBUNDLE]"),
    SDK_VERSION("[SDK_VERSION]"),
    CLIENTUA("[CLIENTUA]"),
    DOMAIN("[DOMAIN]"),
    VASTVERSIONS("[VASTVERSIONS]"),
    APIFRAMEWORKS("[APIFRAMEWORKS]"),
    PLAYERSIZE("[PLAYERSIZE]"),
    USER_BROWSER("[USER_BROWSER]"),
    USER_BROWSER_VER_MAJOR("[USER_BROWSER_VER_MAJOR]"),
    USER_BROWSER_VER_MINOR("[USER_BROWSER_VER_MINOR]"),
    EXPAND_BUTTON_KEY_CODE("[EXPAND_BUTTON_KEY_CODE]"),
    /**
     * Unlike the other keys, this one is a pattern. Its non-greedy match turns "[A]x[B]" into two
     * matches, [A] and [B], instead of one span.
     */
    UNKNOWN_BRACKET("\\[.*?\\]");

    private final String bracketKey;

    Bracket(String bracketKey) {
        this.bracketKey = bracketKey;
    }

    public String getBracketKey() {
        return bracketKey;
    }
}
