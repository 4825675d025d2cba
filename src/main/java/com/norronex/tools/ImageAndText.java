package com.norronex.tools;

/**
 * Element type of the photo screens' (unused) listImageAndText.
 */
public class ImageAndText {
}
