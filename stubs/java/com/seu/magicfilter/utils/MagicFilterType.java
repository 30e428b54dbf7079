// Stand-in for the yasea publisher's filter library: MagicFilterType, the camera filters the app
// picks (NONE and BEAUTY from LiveVideoActivity, the rest from FilterChoicePopupWindowUtil).
package com.seu.magicfilter.utils;

public enum MagicFilterType {
    NONE,
    BEAUTY,
    NATURE,
    COOKINGMAKER,
    PARADISECOVE,
    SPRINGDAY
}
