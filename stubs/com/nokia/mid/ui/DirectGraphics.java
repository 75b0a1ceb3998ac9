/*
 * Stand-in for the handset maker's DirectGraphics interface, which no registry serves.
 * Only the members the game calls: drawing an image flipped or rotated.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Image;

public interface DirectGraphics {
    int FLIP_HORIZONTAL = 8192;
    int FLIP_VERTICAL = 16384;
    int ROTATE_180 = 180;

    void drawImage(Image img, int x, int y, int anchor, int manipulation);
}
