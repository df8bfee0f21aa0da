/*
 * Integer ids for bindable data-binding properties: zero for all, one for playing.
 */
package example.mediaplayer5.stanaudioplayer;

public class BR {
    public static final int _all = 0;
    public static final int playing = 1;
}
