/*
 * A plain holder of three strings, set once by the constructor and read through package-private
 * fields.
 */
package com.ixrirel.judicialcontacts.ui.activity.personal;

/**
 * An image picked from the gallery or taken by the camera, as read from MediaStore.
 */
class PickedImage {

    String id;
    String name;
    String path;

    PickedImage(String id, String name, String path) {
        this.id = id;
        this.name = name;
        this.path = path;
    }
}
