/*
 * Holds an image URL with its width and height, set once in the constructor and only read back
 * through getters.
 */
package com.dalrito.adboost;

public class ImageDetails {

    private String url;
    private int width;
    private int height;

    /**
     * Values are stored as given, so a null URL or a zero or negative size passes through
     * unchanged.
     */
    public ImageDetails(String url, int width, int height) {
        this.url = url;
        this.width = width;
        this.height = height;
    }

    public String getUrl() {
        return url;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

}
