/*
 * Holds a picture or preview size as a plain mutable width and height pair.
 */
package com.allavan.sciflycam.base;

public class CameraController {

    public static class Size {
        public int width;
        public int height;

        public Size(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }
}
