/*
 * Holds one public string constant, a path beginning with a slash.
 */
package com.sellalia.shipper.assister.particle;

public class ExApi {
    public static final String ENGINE_REG = "/engineReg";
}
