package com.velradex.wild.animal.photoframes;

/**
 * Process-wide mutable statics; fields not set here start as null.
 */
public class AppConstants {

    public static String appTitle = "Wild Animal Photo Frames";

    // Name of the shared preferences file
    public static String preferenceName = "preference";

    public static String exportedGifPath;
    public static String pickedCutOutPath;
}
