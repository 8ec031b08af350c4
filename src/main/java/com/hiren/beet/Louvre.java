package com.hiren.beet;

/**
 * How many photos the chosen theme wants.
 */
public class Louvre {
    public static int totalphoto = 1;
}
