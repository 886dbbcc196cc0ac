/*
 * Adds an image URL to an image source for images loaded from the network.
 */
package com.brivitra.patientengagement.core.images;

/**
 * An image from a URL, which may be cached.
 */
public interface ICacheableImageDataSource extends IImageDataSource {
    String getImageURL();
}
