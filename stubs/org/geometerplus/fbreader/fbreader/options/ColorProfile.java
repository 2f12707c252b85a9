// Stand-in for the FBReader e-book engine (ColorProfile): the colours and wallpaper (a file of the app's assets) of a named reading mode (defaultLight or defaultDark).
package org.geometerplus.fbreader.fbreader.options;

import org.geometerplus.zlibrary.core.options.ZLColorOption;
import org.geometerplus.zlibrary.core.options.ZLStringOption;
import org.geometerplus.zlibrary.core.util.ZLColor;

import java.util.HashMap;
import java.util.Map;

public class ColorProfile {
    public static final String DAY = "defaultLight";
    public static final String NIGHT = "defaultDark";
    private static final Map<String, ColorProfile> profiles = new HashMap<>();

    public final ZLStringOption WallpaperOption;
    public final ZLColorOption BackgroundOption;
    public final ZLColorOption RegularTextOption;

    private ColorProfile(String name) {
        boolean night = NIGHT.equals(name);
        // the day mode is painted on the app's white wallpaper (assets/wallpapers), the night mode on its background colour
        WallpaperOption = new ZLStringOption("Colors." + name + ":Wallpaper", night ? "" : "wallpapers/img_reader_bg_default.png");
        BackgroundOption = new ZLColorOption("Colors." + name + ":Background", new ZLColor(night ? 0x000000 : 0xFFFFFF));
        RegularTextOption = new ZLColorOption("Colors." + name + ":Text", new ZLColor(night ? 0xADADAD : 0x333333));
    }

    public static synchronized ColorProfile get(String name) {
        ColorProfile profile = profiles.get(name);
        if (profile == null) {
            profile = new ColorProfile(name);
            profiles.put(name, profile);
        }
        return profile;
    }
}
