package com.brivitra.patientengagement.core.images;

/**
 * Where an image comes from.
 */
public interface IImageDataSource {
}
