package com.evmetia.medinav3;

/**
 * The module's own classes for each factory key.
 */
public class ClassFactory extends BaseClassFactory {

    public ClassFactory() {
    }
}
