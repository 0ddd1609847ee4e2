/*
 * Holds app-wide strings: store links, a short app link, the share message and key names. Every
 * field is public, static and not final, so any code can reassign one.
 */
package com.elmelix.photo.mirror.blend.editor.util;

public class AppConstants {
    public static String developerUrl = "https://play.google.com/store/apps/developer?id=YOUR_DEVELOPER_ID";
    public static String shortAppUrl = "https://link.example/app";
    public static String appStoreUrl = "https://play.google.com/store/apps/details?id=YOUR_APP_ID";
    public static String nameOnCakeUrl = "https://play.google.com/store/apps/details?id=YOUR_NAME_ON_CAKE_APP_ID";
    public static String photoQuotesUrl = "https://play.google.com/store/apps/details?id=YOUR_PHOTO_QUOTES_APP_ID";
    public static String photoMixBlenderUrl = "https://play.google.com/store/apps/details?id=YOUR_PHOTO_MIX_BLENDER_APP_ID";

    public static String imagePathKey = "imagePath";
    public static String storePathKey = "storePath";
    public static String adsFirstKey = "ads1";
    public static String adsSecondKey = "ads2";
    public static String installedKey = "installed";
    public static String installCountKey = "installCount";
    public static String prefsName = "MyAppPrfs";

    /**
     * Concatenated once when the class initializes, so later changes to shortAppUrl don't reach
     * this message. MyPhotoGalleryActivity sends it as the share text.
     */
    public static String shareMessage = "I'm using Photo Mirror and Mixer Editor which has many nice and new features. Let's try is and become a photo star : " + shortAppUrl;

    public static String gotoActivityKey = "gotoActivity";
    public static String imageIdKey = "imgId";
    public static String imageListKey = "imgList";
    public static String imageSharePathKey = "imgSharePath";
}
