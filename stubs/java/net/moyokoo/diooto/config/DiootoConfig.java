// Stand-in for Diooto's DiootoConfig (net.moyokoo:diooto image viewer, not served): what the viewer shows.
package net.moyokoo.diooto.config;

public class DiootoConfig {
    public static final int PHOTO = 1;
}
