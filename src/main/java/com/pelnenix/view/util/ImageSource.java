/*
 * An immutable pair of an asset URL and an icon name, created only through Builder; any field left
 * unset stays null.
 */
package com.pelnenix.view.util;

/**
 * Where an image comes from: an asset URL and, optionally, the name of an app icon.
 */
public class ImageSource {

    private final String assetUrl;
    private final String iconName;

    /**
     * The constructor is private, so Builder is the only way to create an instance.
     */
    private ImageSource(String assetUrl, String iconName) {
        this.assetUrl = assetUrl;
        this.iconName = iconName;
    }

    public String getAssetUrl() {
        return assetUrl;
    }

    public String getIconName() {
        return iconName;
    }

    /**
     * A builder can be reused; each build copies its current values into a new ImageSource.
     */
    public static class Builder {
        private String assetUrl;
        private String iconName;

        public Builder assetUrl(String assetUrl) {
            this.assetUrl = assetUrl;
            return this;
        }

        public Builder iconName(String iconName) {
            this.iconName = iconName;
            return this;
        }

        public ImageSource build() {
            return new ImageSource(assetUrl, iconName);
        }
    }
}
