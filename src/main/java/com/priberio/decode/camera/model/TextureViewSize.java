package com.priberio.decode.camera.model;

/**
 * The first size an AutoFitTextureView was laid out at.
 */
public class TextureViewSize {

    /**
     * Fixed at construction with no setters, so a later layout pass needs a new instance.
     */
    private int width;
    private int height;

    public TextureViewSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
